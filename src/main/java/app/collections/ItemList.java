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

    /**
     * Where key stands in this list ordered by comparator: the index of the first item that does
     * not sort before it (size() when every item does). The item there equals key only if the
     * comparator says so.
     */
    default int locate(java.util.Comparator comparator, Object key) {
        int low = 0;
        int high = size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (comparator.compare(get(mid), key) < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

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
