/*
 * An untyped, index-addressed list with add, insert, set, remove by index or by item, membership
 * tests, capacity reservation, reset and array export; addAll takes a SortComparator.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

public interface ObjectList {
    boolean add(Object item);

    void addAll(SortComparator comparator);

    void ensureCapacity(int minCapacity);

    boolean contains(Object item);

    boolean empty();

    Object get(int index);

    void insertAt(int index, Object item);

    void remove(int index);

    boolean remove(Object item);

    void reset();

    void set(int index, Object item);

    int size();

    Object[] toArray();

    @Override
    String toString();
}
