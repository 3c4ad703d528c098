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
        if (contact != null && (contact == target || contact.equals(target))) {
            return true;
        }
        synchronized (this) {
            return target != null && mergedContacts.contains(target);
        }
    }

    public boolean concerns(Object target) {
        return isFor(target);
    }

    public boolean isFinal() {
        return finalState || mergedFinal;
    }

    // Later events folded into this one while it waited to be delivered (merge).
    private final java.util.Set<Object> mergedChanged = new java.util.HashSet<>();
    private final java.util.List<ContactItem> mergedContacts = new java.util.ArrayList<>();
    private boolean mergedWholeList;
    private boolean mergedUsers;
    private boolean mergedChannels;
    private boolean mergedFinal;

    /**
     * Folds a later event into this one, which is then delivered for both: its contacts, the kinds
     * that changed, and whether it ended its request.
     */
    public synchronized void merge(PendingEvent other) {
        if (other == null || other == this) {
            return;
        }
        Object changed = other.getPayload();
        if (changed instanceof Collection) {
            mergedChanged.addAll((Collection<?>) changed);
        } else {
            mergedWholeList = true;
        }
        if (other.getContact() != null) {
            mergedContacts.add(other.getContact());
        }
        mergedUsers |= other.usersChanged();
        mergedChannels |= other.channelsChanged();
        mergedFinal |= other.isFinal();
    }

    /** The event covers the whole contact list (it or an event merged into it), which takes longer to redraw. */
    public synchronized boolean isLarge() {
        return getPayload() == null || mergedWholeList;
    }

    @Override
    public boolean usersChanged() {
        return super.usersChanged() || mergedUsers;
    }

    @Override
    public boolean channelsChanged() {
        return super.channelsChanged() || mergedChannels;
    }

    @Override
    public synchronized boolean affects(Object contact) {
        if (super.affects(contact) || mergedChanged.contains(contact)) {
            return true;
        }
        return mergedWholeList && contact != null && (contact instanceof Channel ? channelsChanged() : usersChanged());
    }
}
