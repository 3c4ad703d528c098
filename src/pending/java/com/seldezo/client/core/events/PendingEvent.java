package com.seldezo.client.core.events;

import app.contacts.ContactItem;

/**
 * A request about a contact or channel is pending (type 7), or ended when final.
 */
public class PendingEvent extends Event {
    private final ContactItem contact;
    private final boolean finalState;

    public PendingEvent(ContactItem contact, boolean finalState) {
        super(7, contact);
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
