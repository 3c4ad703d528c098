/*
 * Sorted event list for a ChannelQueue. The static addEvent and removeEvent keep it in order and
 * adjust three counters on the owner: type counts kind-1 events, pendingCount counts flagged
 * kind-1 events, and kind counts kind-8 events. The public add, remove, set and insertAt overrides
 * ignore their arguments, so those helpers reach the base list through private super wrappers.
 * Ordering and lookup both use the comparator from ChannelQueue.getFactory.
 */
package com.seldezo.client.core;

import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.client.core.events.TextEvent;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;

class SortedCounterList extends ObjectList {
    final ChannelQueue
        owner;

    SortedCounterList(ChannelQueue owner, SortKeyComparator keyComparator) {
        super();
        this.owner = owner;
    }

    // Inserts an event in sorted order and updates the owner's counters; returns false if nothing changed.
    static boolean addEvent(SortedCounterList list, TimedEvent event) {
        boolean added = false;
        if (event != null) {
            int type = event.getKind();
            SortComparator comparator = ChannelQueue.getFactory();
            // The search result serves both as the match position and as the insertion index.
            int index = list.superBinarySearch(comparator, event);
            if (type == 1) {
                // A kind-1 event that the comparator finds equal to the one at that index is a
                // duplicate, and the method returns false without inserting it.
                if ((index >= 0) && (index < list.size()) && (comparator.compare(event, list.superGet(index)) == 0)) {
                    return added;
                }
                list.superInsertAt(event, index);
                // Every new kind-1 event raises both counters and is flagged; removeEvent checks
                // that flag before lowering pendingCount.
                ++list.owner.type;
                ++list.owner.pendingCount;
                event.setFlagged(true);
            } else {
                // Events of any kind other than 1 or 8 are ignored and return false.
                if (type != 8) {
                    return added;
                }
                if ((index >= 0) && (index < list.size())) {
                    TimedEvent existing = (TimedEvent) list.superGet(index);
                    // A kind-8 event at the same slot is replaced unless its wire text matches.
                    // Null text counts as empty, so null and "" are treated as equal.
                    if (existing.getKind() == type) {
                        String text = existing.getWireText();
                        String existingText = text == null ? "" : text;
                        String newText = event.getWireText();
                        if (existingText.equals(newText != null ? newText : "")) {
                            return added;
                        }
                        list.superRemove(index);
                        --list.owner.kind;
                    }
                }
                // A replacement lowers kind and then raises it again, so the net change is zero,
                // while a fresh kind-8 event raises kind by 1.
                list.superInsertAt(event, index);
                ++list.owner.kind;
            }
            added = true;
        }
        return added;
    }

    @Override
    public int locate(Object obj) {
        if (obj != null) {
            SortComparator comparator = ChannelQueue.getFactory();
            int result = super.binarySearch(comparator, obj);
            if ((result >= 0) && (result < this.size()) && (comparator.compare(obj, super.get(result)) == 0)) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Returns false without adding anything; events come in through addEvent.
     */
    @Override // com.seldezo.platform.ObjectList
    public boolean add(Object obj) {
        return false;
    };

    /**
     * Empty means no elements, all three owner counters at 0 and null owner items, read while
     * holding this list's lock.
     */
    @Override
    public boolean empty() {
        synchronized (this) {
            return (this.isEmpty()) &&
                   (this.owner.kind == 0) &&
                   (this.owner.type == 0) &&
                   (this.owner.pendingCount == 0) &&
                   (this.owner.items == null);
        }
    }

    /**
     * Returns null without removing anything; removal goes through removeEvent.
     */
    @Override
    public Object remove(int index) {
        return null;
    };

    /**
     * Clears the list and zeroes the owner's counters. Only items and dirty are reset under the
     * owner's lock; the counters are written outside it.
     */
    @Override
    public void reset() {
        this.clear();
        this.owner.type = 0;
        this.owner.pendingCount = 0;
        synchronized (this.owner) {
            this.owner.items = null;
            this.owner.dirty = false;
        }
        this.owner.kind = 0;
    }

    // Removes the event matching the key and updates the owner's counters; returns the removed event.
    static TimedEvent removeEvent(SortedCounterList list, Object key) {
        TimedEvent removed = null;
        if (key != null) {
            int type = -1;
            if (key instanceof TimedEvent) {
                type = ((TimedEvent) key).getKind();
            } else if (key instanceof CounterKey) {
                type = ((CounterKey) key).type;
            }
            // Keys of kind 0 or below, and keys of any other class (which leave type at -1),
            // remove nothing and return null.
            if (type > 0) {
                int index = list.locate(key);
                if (index >= 0) {
                    removed = (TimedEvent) list.get(index);
                    if (type == 1) {
                        --list.owner.type;
                        // pendingCount drops only for flagged events, matching the flag that
                        // addEvent sets on insertion.
                        if (removed.isFlagged()) {
                            --list.owner.pendingCount;
                        }
                    } else if (type == 8) {
                        --list.owner.kind;
                    }
                    list.superRemove(index);
                }
            }
        }
        return removed;
    }

    /** The stored event the key (an event, a CounterKey or a Counter of the type) matches, or null. */
    TimedEvent findItem(Object key) {
        int index = locate(key);
        return (index >= 0) ? (TimedEvent) superGet(index) : null;
    }

    /**
     * Positional writes are blocked: set returns null and insertAt below does nothing, so neither
     * disturbs the sorted order.
     */
    @Override
    public Object set(int offset, Object item) {
        return null;
    }

    @Override
    public void insertAt(Object obj, int offset) {
    }

    /**
     * These wrappers reach the base list methods that the public overrides above block.
     */
    private int superBinarySearch(SortComparator comparator, Object obj) {
        return super.binarySearch(comparator, obj);
    }

    private Object superGet(int index) {
        return super.get(index);
    }

    private void superInsertAt(Object obj, int offset) {
        super.insertAt(obj, offset);
    }

    private Object superRemove(int index) {
        return super.remove(index);
    }
}
