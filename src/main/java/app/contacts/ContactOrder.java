package app.contacts;

import com.seldezo.platform.SortComparator;

/**
 * The order in which contact sets (com.seldezo.client.core.events.ContactList) keep their
 * ContactItems for binary search: by key, ignoring case; the contact list's name order.
 */
public final class ContactOrder {
    private ContactOrder() {
    }

    public static SortComparator comparator() {
        return ContactList.nameOrder();
    }
}
