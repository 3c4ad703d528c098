package com.seldezo.platform;

import java.util.Comparator;

/**
 * Base of the app's comparators. They compare untyped list items (a stored item against another
 * item or against a lookup key such as a name), so compare takes two Objects. Sorted lists
 * (ItemList.sort/binarySearch, BufferPool) use it as a plain Comparator.
 */
public abstract class SortComparator implements Comparator<Object> {
    @Override
    public abstract int compare(Object lhs, Object rhs);
}
