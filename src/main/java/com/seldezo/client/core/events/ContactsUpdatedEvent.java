package com.seldezo.client.core.events;

import java.util.Collection;
import java.util.Collections;

/**
 * The sent state of contacts changed after a history change (a contact-list change, type 7,
 * read by the screens as a ContactList). The history loader raises it for the contacts
 * whose sent items changed, for one contact, or for the whole list.
 */
public class ContactsUpdatedEvent extends ContactListEvent {
    private final boolean history;

    /** contacts: the changed contacts (sorted by name). Neither channelsOnly nor the connection state is kept. */
    public ContactsUpdatedEvent(boolean history, Collection<?> contacts, boolean channelsOnly, int connectionState) {
        super(contacts, false);
        this.history = history;
    }

    /** One changed contact. */
    public ContactsUpdatedEvent(boolean history, Object contact, boolean channelsOnly, int connectionState) {
        this(history, contact != null ? Collections.singletonList(contact) : null, channelsOnly, connectionState);
    }

    /** all: every contact may have changed. */
    public ContactsUpdatedEvent(boolean history, boolean all, boolean channelsOnly, int connectionState) {
        this(history, all ? null : Collections.emptyList(), channelsOnly, connectionState);
    }

    @Override
    public boolean isHistoryChanged() {
        return history;
    }
}
