package app.contacts;

/**
 * The contact list's muted names: SortEntry items by name, rebalanced after a reset exactly as
 * CloseAction does it.
 */
class MutedQueue extends CloseAction {
    MutedQueue(ContactList contactList) {
        super(contactList);
    }
}
