package com.seldezo.client.core.events;

import app.contacts.ContactItem;

import java.util.Collection;
import java.util.Collections;

/**
 * A change of the contact list as the session posts it (type 7): the ContactList of the changed
 * contacts (all for the whole list) that the screens cast it to; the contacts' kinds tell whether
 * users or channels changed. A final event is delivered at once.
 */
public class ContactListEvent extends ContactList {
    private final boolean finalState;

    /** The whole list (changed null) or the changed contacts. */
    public ContactListEvent(Collection<?> changed, boolean users, boolean channels) {
        this(changed, true);
    }

    /** One contact's request is pending (or ended when final). */
    public ContactListEvent(ContactItem contact, boolean finalState) {
        this(contact == null ? Collections.emptyList() : Collections.singletonList(contact), finalState);
    }

    protected ContactListEvent(Collection<?> changed, boolean finalState) {
        super(false, changed == null, false, false);
        this.finalState = finalState;
        if (changed != null) {
            for (Object c : changed) {
                if (c instanceof ContactItem) {
                    add((ContactItem) c);
                }
            }
        }
    }

    @Override
    public boolean isFinal() {
        return finalState || super.isFinal();
    }
}
