package com.seldezo.client.core.events;

import app.contacts.Channel;
import app.contacts.ContactItem;

import java.util.Collection;

/**
 * The contact list changed (type 3): which contacts, and whether users and/or channels did.
 */
public class ContactsChangedEvent extends Event {
    private final Collection<?> changed;
    private final boolean users;
    private final boolean channels;

    /** changed null means the whole list. */
    public ContactsChangedEvent(Collection<?> changed, boolean users, boolean channels) {
        super(3, changed);
        this.changed = changed;
        this.users = users;
        this.channels = channels;
    }

    public boolean usersChanged() {
        return users;
    }

    public boolean channelsChanged() {
        return channels;
    }

    /** True when contact is among the changed ones (any contact when the whole list changed). */
    public boolean affects(Object contact) {
        if (contact == null) {
            return false;
        }
        if (changed == null) {
            return contact instanceof Channel ? channels : (!(contact instanceof ContactItem) || users);
        }
        return changed.contains(contact);
    }
}
