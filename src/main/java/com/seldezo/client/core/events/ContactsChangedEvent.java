package com.seldezo.client.core.events;

import app.contacts.Channel;
import app.contacts.ContactItem;

import java.util.Collection;

/**
 * The contact list changed (type 7): which contacts (null for the whole list), whether users,
 * channels and/or their history did.
 */
public class ContactsChangedEvent extends Event {
    private final Collection<?> changed;
    private final boolean users;
    private final boolean channels;
    private final boolean history;

    public ContactsChangedEvent(Collection<?> changed, boolean users, boolean channels) {
        this(changed, users, channels, false);
    }

    public ContactsChangedEvent(Collection<?> changed, boolean users, boolean channels, boolean history) {
        super(7, changed);
        this.changed = changed;
        this.users = users;
        this.channels = channels;
        this.history = history;
    }

    public boolean usersChanged() {
        return users;
    }

    public boolean channelsChanged() {
        return channels;
    }

    public boolean isHistoryChanged() {
        return history;
    }

    /** True when contact is among the changed ones (any contact of the changed kind when the whole list changed). */
    public boolean affects(Object contact) {
        if (contact == null) {
            return false;
        }
        if (changed == null) {
            return contact instanceof Channel ? channels : (!(contact instanceof ContactItem) || users);
        }
        return changed.contains(contact);
    }

    public boolean contains(Object contact) {
        return affects(contact);
    }
}
