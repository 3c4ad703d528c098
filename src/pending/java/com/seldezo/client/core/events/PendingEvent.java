package com.seldezo.client.core.events;

import app.contacts.Channel;
import app.contacts.ContactItem;

import java.util.Collection;
import java.util.Collections;

/**
 * A request about one contact or channel is pending, or ended when final (type 7, a contact-list
 * change of that contact).
 */
public class PendingEvent extends ContactsChangedEvent {
    private final ContactItem contact;
    private final boolean finalState;

    public PendingEvent(ContactItem contact, boolean finalState) {
        this(contact == null ? null : Collections.singletonList(contact), contact != null && !(contact instanceof Channel),
                contact instanceof Channel, contact, finalState);
    }

    protected PendingEvent(Collection<?> changed, boolean users, boolean channels, ContactItem contact, boolean finalState) {
        super(changed, users, channels);
        this.contact = contact;
        this.finalState = finalState;
    }

    public ContactItem getContact() {
        return contact;
    }

    /** True when the request is about target (the same contact). */
    public boolean isFor(Object target) {
        return contact != null && (contact == target || contact.equals(target));
    }

    public boolean concerns(Object target) {
        return isFor(target);
    }

    public boolean isFinal() {
        return finalState;
    }
}
