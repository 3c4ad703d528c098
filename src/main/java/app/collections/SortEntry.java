/*
 * A named item with a long sort key. Each of the three static getters creates its comparator on
 * the first call and afterwards returns that one shared instance to every caller.
 */
package app.collections;

import com.seldezo.platform.SortComparator;

public class SortEntry {
    protected String name;
    /**
     * Package-private: the ascending and descending comparators read this field directly, and
     * DualQueue.rebalance rewrites it through setSortKey.
     */
    long sortKey;

    private static SortComparator ascendingCache;
    private static SortComparator descendingCache;
    private static SortComparator nameCache;

    public SortEntry(String name, long key) {
        this.name = name;
        this.sortKey = key;
    }

    public static SortComparator getAscendingComparator() {
        SortComparator result = ascendingCache;
        if (result == null) {
            result = new AscendingComparator();
            ascendingCache = result;
        }
        return result;
    }

    public static SortComparator getDescendingComparator() {
        SortComparator result = descendingCache;
        if (result == null) {
            result = new DescendingComparator();
            descendingCache = result;
        }
        return result;
    }

    public static SortComparator getNameComparator() {
        SortComparator result = nameCache;
        if (result == null) {
            result = new NameComparator();
            nameCache = result;
        }
        return result;
    }

    public void setSortKey(long value) {
        this.sortKey = value;
    }

    public String getName() {
        return this.name;
    }

    public long getSortKey() {
        return this.sortKey;
    }
}
