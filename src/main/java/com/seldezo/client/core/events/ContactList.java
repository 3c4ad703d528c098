/*
 * Pending event describing which contacts changed: either every contact, when all is set, or a
 * list kept sorted by ContactOrder.comparator(). The sort order lets membership tests search the
 * list and lets merge fold in another event's contacts in place. After construction the list is
 * read and written only inside lock, while all, partial, complete and local are plain fields. The
 * PendingEvent overrides answer through these membership and type checks, falling back to the
 * superclass.
 */
package com.seldezo.client.core.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.chatitems.RecentsManager;
import app.contacts.ContactItem;
import app.contacts.ContactOrder;
import app.contacts.User;

import app.util.BufferPool;

public class ContactList extends PendingEvent {
    /**
     * Guards contacts only; all and partial are read and written outside it.
     */
    private final Object lock;
    private boolean local;
    /**
     * Raw list of ContactItem. Null means no contact is named; all being set also leaves it null.
     */
    private List contacts;
    private boolean partial;
    private boolean complete;
    private boolean all;

    /**
     * Overload taking a ContactItem, not an override of Object.equals. It is true when all is set,
     * when obj is in the sorted list, or when obj has type 4 and the list holds any type 0
     * contact. For example, a list holding one type 0 user matches every type 4 item.
     */
    public boolean equals(ContactItem obj) {
        if (obj == null) {
            return false;
        }
        if (all) {
            return true;
        }
        synchronized (lock) {
            List list = contacts;
            if (list == null) {
                return false;
            }
            // findSorted depends on the list staying in comparator order, which add, merge and the
            // list constructor keep.
            if (BufferPool.findSorted(ContactOrder.comparator(), list, obj) != null) {
                return true;
            }
            if (obj.getType() == 4) {
                Iterator iterator = contacts.iterator();
                while (iterator.hasNext()) {
                    if (((ContactItem) iterator.next()).getType() == 0) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Hands the list over and clears it, so two events never share one list after a merge.
     */
    private List takeContacts() {
        List list;
        synchronized (lock) {
            list = contacts;
            contacts = null;
        }
        return list;
    }

    /**
     * With all set, no list is created, and add and merge leave it that way.
     */
    public ContactList(boolean local, boolean all, boolean partial, boolean complete) {
        super(null, false, false, false);
        lock = new Object();
        this.local = local;
        this.all = all;
        this.partial = partial;
        this.complete = complete;
    }

    public boolean isAll() {
        return all;
    }

    public boolean isPartial() {
        return partial;
    }

    /**
     * Returns a user only when exactly one contact is named and its type is 0; an empty, larger or
     * all-covering list gives null.
     */
    public User getSingleContact() {
        if (all) {
            return null;
        }
        synchronized (lock) {
            List list = contacts;
            if (list == null) {
                return null;
            }
            int size = list.size();
            if (size == 0 || size > 1) {
                return null;
            }
            ContactItem item = (ContactItem) contacts.get(0);
            if (item.getType() != 0) {
                item = null;
            }
            return (User)item;
        }
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean hasTypeOneOrThree() {
        if (all) {
            return true;
        }
        // -1 fills the unused third slot of containsType.
        return containsType(1, 3, -1);
    }

    public boolean hasTypeZero() {
        if (all) {
            return true;
        }
        return containsType(0, -1, -1);
    }

    public boolean isLocal() {
        return local;
    }

    /** As a ContactsChangedEvent: users changed when a user is named, channels when a channel is. */
    @Override
    public boolean usersChanged() {
        return hasTypeZero() || super.usersChanged();
    }

    @Override
    public boolean channelsChanged() {
        return hasTypeOneOrThree() || super.channelsChanged();
    }

    @Override
    public boolean affects(Object contact) {
        // Only ContactItem arguments are checked against this list; anything else goes straight to
        // the superclass.
        return (contact instanceof ContactItem && equals((ContactItem) contact)) || super.affects(contact);
    }

    /** As a PendingEvent: about target when target is one of the named contacts (or a merged event's). */
    @Override
    public boolean isFor(Object target) {
        return (target instanceof ContactItem && equals((ContactItem) target)) || super.isFor(target);
    }

    /** Another ContactList is merged into this one's list; other events are kept beside it. */
    @Override
    public void merge(PendingEvent other) {
        if (other instanceof ContactList) {
            merge((ContactList) other);
        } else {
            super.merge(other);
        }
    }

    @Override
    protected boolean coversWholeList() {
        return all;
    }

    /**
     * Folds from into this event and empties from's list. Nothing changes once this event covers
     * all; if from covers all, this event does too and drops its list. partial becomes true if
     * either event had it, while local and complete keep this event's values. Example: this [A, C]
     * and from [B] give [A, B, C], leaving from empty.
     */
    public void merge(ContactList from) {
        if (all) {
            return;
        }
        if (from.all) {
            all = true;
            synchronized (lock) {
                contacts = null;
            }
        }
        if (from.partial) {
            partial = true;
        }
        if (all) {
            return;
        }
        List list = from.takeContacts();
        if (list == null) {
            return;
        }
        synchronized (lock) {
            if (contacts == null) {
                // The taken list is kept as is, without copying.
                contacts = list;
            } else {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ContactItem item = (ContactItem) iterator.next();
                    // Each item goes in at its sorted place, so later searches still work.
                    BufferPool.insertSorted(ContactOrder.comparator(), contacts, item);
                }
            }
        }
    }

    @Override
    public String toString() {
        if (all) {
            return "all";
        }
        synchronized (lock) {
            if (contacts == null) {
                // An empty non-null list prints as an empty string, not "empty".
                return "empty";
            }
            StringBuilder sb = new StringBuilder();
            Iterator iterator = contacts.iterator();
            while (iterator.hasNext()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append((ContactItem) iterator.next());
            }
            return sb.toString();
        }
    }

    /**
     * A null contact leaves the list null, so the event names no one.
     */
    public ContactList(boolean local, ContactItem contact, boolean partial, boolean complete) {
        super(null, false, false, false);
        lock = new Object();
        this.local = local;
        if (contact != null) {
            contacts = new ArrayList();
            contacts.add(contact);
        }

        this.partial = partial;
        this.complete = complete;
    }

    public ContactList(boolean local, List list, boolean partial, boolean complete) {
        super(null, false, false, false);
        lock = new Object();
        this.local = local;
        if (list != null) {
            contacts = list;
            // Sorts the caller's list in place and keeps that same list, so the caller sees the
            // new order and any later insertions.
            Collections.sort(list, ContactOrder.comparator());
        }

        this.partial = partial;
        this.complete = complete;
    }

    /**
     * Ignored once all is set; the first add creates the list.
     */
    public void add(ContactItem item) {
        if (all) {
            return;
        }
        synchronized (lock) {
            if (contacts == null) {
                contacts = new ArrayList();
            }
            BufferPool.insertSorted(ContactOrder.comparator(), contacts, item);
        }
    }

    /**
     * Returns true at the first contact whose type equals any of the three given types; a null
     * list gives false.
     */
    private boolean containsType(int type1, int type2, int type3) {
        synchronized (lock) {
            if (contacts == null) {
                return false;
            }
            Iterator iter = contacts.iterator();
            int type;
            do {
                if (iter.hasNext()) {
                    type = ((ContactItem) iter.next()).getType();
                } else {
                    return false;
                }
            } while (type != type1 && type != type2 && type != type3);
            return true;
        }
    }

    /**
     * True when all is set or when any listed contact has an entry in recents.
     */
    public boolean matches(RecentsManager recents) {
        if (all) {
            return true;
        }
        synchronized (lock) {
            if (contacts == null) {
                return false;
            }
            for (Object object : contacts) {
                if (recents.hasEntry((ContactItem) object)) {
                    return true;
                }
            }
            return false;
        }
    }
}
