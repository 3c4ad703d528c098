package com.seldezo.client.core.events;

import app.contacts.ContactItem;

import java.util.Collection;

/**
 * A change of the contact list as the session posts it (type 7): a whole-list or per-contact
 * change, also readable as a PendingEvent for one contact.
 */
public class ContactListEvent extends PendingEvent {

    /** The whole list (changed null) or the changed contacts. */
    public ContactListEvent(Collection<?> changed, boolean users, boolean channels) {
        super(changed, users, channels, null, true);
    }

    /** One contact's request is pending (or ended when final). */
    public ContactListEvent(ContactItem contact, boolean finalState) {
        super(contact == null ? null : java.util.Collections.singletonList(contact),
                contact != null && !(contact instanceof app.contacts.Channel), contact instanceof app.contacts.Channel,
                contact, finalState);
    }
}
