package app.contacts;

/**
 * The contact list's blocked channels: BlockedChannel items by name, rebalanced after a reset
 * exactly as CloseAction does it.
 */
class BlockedQueue extends CloseAction {
    BlockedQueue(ContactList contactList) {
        super(contactList);
    }
}
