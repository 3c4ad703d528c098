package com.seldezo.client.core.events;

import app.contacts.Channel;
import app.contacts.ContactItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A request about one contact or channel is pending, or ended when final (type 7, a contact-list
 * change of that contact). Every type-7 event is one (the history's sent-state changes, the
 * profile updates' ContactList), as the application and the screens read them: the application
 * holds back the ones that are not final for a moment and folds the next ones into the first
 * (merge), so the screens redraw once for a burst of changes.
 */
public class PendingEvent extends ContactsChangedEvent {
    private final ContactItem contact;
    private final boolean finalState;
    // Later events folded into this one while it waited to be delivered (merge).
    private final List<PendingEvent> merged = new ArrayList<>();

    public PendingEvent(ContactItem contact, boolean finalState) {
        this(contact == null ? null : Collections.singletonList(contact), contact != null && !(contact instanceof Channel),
                contact instanceof Channel, contact, finalState);
    }

    protected PendingEvent(Collection<?> changed, boolean users, boolean channels, ContactItem contact, boolean finalState) {
        super(changed, users, channels);
        this.contact = contact;
        this.finalState = finalState;
    }

    /** A change of the contacts (null: the whole list) that no request waits for, with or without their history. */
    protected PendingEvent(Collection<?> changed, boolean users, boolean channels, boolean history) {
        super(changed, users, channels, history);
        this.contact = null;
        this.finalState = false;
    }

    public ContactItem getContact() {
        return contact;
    }

    /** True when the request is about target (the same contact), this one's or a merged one's. */
    public boolean isFor(Object target) {
        if (contact != null && (contact == target || contact.equals(target))) {
            return true;
        }
        for (PendingEvent e : mergedEvents()) {
            if (e.isFor(target)) {
                return true;
            }
        }
        return false;
    }

    public boolean concerns(Object target) {
        return isFor(target);
    }

    /** The request ended (this one's or a merged one's): the event is delivered at once. */
    public boolean isFinal() {
        if (finalState) {
            return true;
        }
        for (PendingEvent e : mergedEvents()) {
            if (e.isFinal()) {
                return true;
            }
        }
        return false;
    }

    /** Folds a later event into this one, which is then delivered for both. */
    public void merge(PendingEvent other) {
        if (other == null || other == this) {
            return;
        }
        synchronized (merged) {
            merged.add(other);
        }
    }

    /** The event covers the whole contact list (it or a merged one), which takes longer to redraw. */
    public boolean isLarge() {
        if (coversWholeList()) {
            return true;
        }
        for (PendingEvent e : mergedEvents()) {
            if (e.isLarge()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean usersChanged() {
        if (super.usersChanged()) {
            return true;
        }
        for (PendingEvent e : mergedEvents()) {
            if (e.usersChanged()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean channelsChanged() {
        if (super.channelsChanged()) {
            return true;
        }
        for (PendingEvent e : mergedEvents()) {
            if (e.channelsChanged()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean affects(Object contact) {
        if (super.affects(contact)) {
            return true;
        }
        for (PendingEvent e : mergedEvents()) {
            if (e.affects(contact)) {
                return true;
            }
        }
        return false;
    }

    /** This event itself names no contacts: the whole list changed. */
    protected boolean coversWholeList() {
        return getPayload() == null;
    }

    private List<PendingEvent> mergedEvents() {
        synchronized (merged) {
            return new ArrayList<>(merged);
        }
    }
}
