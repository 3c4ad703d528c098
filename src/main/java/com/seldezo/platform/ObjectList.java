/*
 * An ArrayList that implements the ItemList interface. It adds clamped insertion, equality search,
 * and a binary search that returns the first of several equal items. Its bulk operations copy,
 * append or swap contents with another ItemList, and every operation works directly on this list.
 */
package com.seldezo.platform;

import app.collections.ItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectList extends ArrayList implements ItemList {
    public ObjectList() {
    }

    /**
     * A List argument is copied element by element; any other object, including null, becomes the
     * single element.
     */
    public ObjectList(Object o) {
        if (o instanceof List) {
            for (Object v : (List)o)
                add(v);
        }
        else
            add(o);
    }

    @Override
    public int locate(Object o) {
        // Matches by identity first and then by equals, so a null argument finds only a null
        // element; returns -1 when nothing matches.
        for (int i = 0; i < size(); i++) {
            Object run = get(i);
            if (o == run)
                return i;
            if ((o != null) && o.equals(run))
                return i;
        }
        return -1;
    }

    @Override
    public void insertAt(Object o, int position) {
        // Positions are clamped: -2 inserts at the front, and 10 on a three-item list appends at
        // index 3.
        if (position < 0)
            position = 0;
        if (position >= size())
            add(size(), o);
        else
            add(position, o);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void insertAllAt(ItemList list, int position) {
        // Unlike insertAt, the position is not clamped, so ArrayList throws
        // IndexOutOfBoundsException when it lies outside 0..size.
        super.addAll(position, list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void replaceWith(ItemList list) {
        if (list == null)
            return;
        super.addAll(list);
    }

    @Override
    public int binarySearch(SortComparator c, Object item) {
        // The list must be sorted by c. In [1, 2, 2, 2, 5], a search for 2 may hit index 2, and
        // the loop below walks back to 1. A search for 3 returns -5, which becomes insertion point
        // 4.
        int index = Collections.binarySearch(this, item, c);
        if (index < 0)
            index = -index - 1;
        if ((index > 0) && (index < size())) {
            Object existing = get(index);
            while ((index > 0) && (c.compare(get(index - 1), existing) == 0)) {
                index--;
            }
        }
        return index;
    }

    @Override
    public void addAllFrom(ItemList list) {
        // The old items are copied first so they can be handed to list after list's items are
        // loaded here, which swaps the two contents.
        ArrayList<Object> old = new ArrayList<Object>(this);
        clear();
        replaceWith(list);
        list.clear();
        list.addAll(old);
    }

    @Override
    public void sort(SortComparator c) {
        Collections.sort(this, c);
    }

    @Override
    public Object[] snapshot() {
        if (size() > 0) {
            // An empty list yields null, not an empty array.
            return toArray();
        }
        return null;
    }

    @Override
    public void mergeFrom(ItemList list) {
        clear();
        if (list != null)
            replaceWith(list);
    }

    @Override
    public boolean empty() {
        return isEmpty();
    }

    @Override
    public void reset() {
        clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            Object item = get(i);
            if (item == null)
                continue;

            if (sb.length() > 0)
                sb.append("; ");
            sb.append(item.toString());
        }

        return sb.toString();
    }

    @Override
    public void trimTo(int length) {
        ensureCapacity(length);
    }
}
