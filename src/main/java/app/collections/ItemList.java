package app.collections;

import com.seldezo.platform.SortComparator;

import java.util.List;

/**
 * A raw List with extra sort, search and bulk insert operations driven by SortComparator.
 */
public interface ItemList extends List {
    /**
     * Needs the list already ordered by the same comparator.
     */
    int binarySearch(SortComparator comparator, Object item);

    void trimTo(int size);

    @Override
    int size();

    @Override
    Object set(int index, Object item);

    void addAllFrom(ItemList list);

    void insertAllAt(ItemList list, int index);

    void sort(SortComparator comparator);

    void insertAt(Object item, int index);

    Object[] snapshot();

    @Override
    boolean add(Object item);

    int locate(Object item);

    void replaceWith(ItemList list);

    @Override
    Object remove(int index);

    boolean empty();

    void reset();

    @Override
    Object get(int index);

    void mergeFrom(ItemList list);

    /** Makes this list hold the items of list (none for null). */
    default void assign(ItemList list) {
        mergeFrom(list);
    }

    @Override
    String toString();
}
