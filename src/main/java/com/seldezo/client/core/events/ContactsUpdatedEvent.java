package com.seldezo.client.core.events;

import java.util.Collection;
import java.util.Collections;

/**
 * The sent state of contacts changed after a history change (a contact-list change, type 7,
 * read by the screens as a ContactsChangedEvent). The history loader raises it for the contacts
 * whose sent items changed, for one contact, or for the whole list.
 */
public class ContactsUpdatedEvent extends PendingEvent {
    /** contacts: the changed contacts (sorted by name). The connection state is not kept. */
    public ContactsUpdatedEvent(boolean history, Collection<?> contacts, boolean channelsOnly, int connectionState) {
        super(contacts, !channelsOnly, true, history);
    }

    /** One changed contact. */
    public ContactsUpdatedEvent(boolean history, Object contact, boolean channelsOnly, int connectionState) {
        this(history, contact != null ? Collections.singletonList(contact) : null, channelsOnly, connectionState);
    }

    /** all: every contact may have changed. */
    public ContactsUpdatedEvent(boolean history, boolean all, boolean channelsOnly, int connectionState) {
        this(history, all ? null : Collections.emptyList(), channelsOnly, connectionState);
    }
}
