/*
 * A list of SortEntry items that also carries a sort counter and two side lists created on demand.
 * The getters create a side list on first use, while the has-methods only inspect it, so checking
 * never allocates. reset drops the items, the counter and both side lists, and rebalance renumbers
 * the item keys once the counter is exhausted.
 */
package app.collections;

import com.seldezo.platform.ObjectList;

import java.util.Collections;

public class DualQueue extends ObjectList {
    private long sortIndex;
    private ItemList primaryQueue;
    private ItemList secondaryQueue;

    public void setSortIndex(long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getSortIndex() {
        return this.sortIndex;
    }

    public ItemList getPrimaryQueue() {
        ItemList queue = this.primaryQueue;
        if (queue == null) {
            queue = new ObjectList();
            this.primaryQueue = queue;
        }

        return queue;
    }

    public ItemList getSecondaryQueue() {
        ItemList queue = this.secondaryQueue;
        if (queue == null) {
            queue = new ObjectList();
            this.secondaryQueue = queue;
        }

        return queue;
    }

    public boolean hasPrimary() {
        ItemList queue = this.primaryQueue;
        return queue != null && !queue.empty();
    }

    public boolean hasSecondary() {
        ItemList queue = this.secondaryQueue;
        return queue != null && !queue.empty();
    }

    // The contact list keeps entries added or removed locally and not yet confirmed by the
    // server in the two sub-queues: additions in the primary, removals in the secondary.

    public boolean hasPendingAdds() {
        return hasPrimary();
    }

    public ItemList getPendingAdds() {
        return getPrimaryQueue();
    }

    public boolean hasPendingRemoves() {
        return hasSecondary();
    }

    public ItemList getPendingRemoves() {
        return getSecondaryQueue();
    }

    @Override
    public void reset() {
        // The side lists are dropped rather than cleared, so a list obtained earlier from a getter
        // keeps its items but is no longer attached to this queue.
        this.clear();
        this.sortIndex = 0L;
        this.primaryQueue = null;
        this.secondaryQueue = null;
    }

    // Renumbers the entries in key order, then orders them by name.
    protected static void rebalance(DualQueue queue) {
        // Runs only when sortIndex equals Long.MAX_VALUE. Every item must be a SortEntry, or the
        // cast below throws ClassCastException.
        if (queue.sortIndex == Long.MAX_VALUE) {
            Collections.sort(queue, SortEntry.getAscendingComparator());
            int len = queue.size();

            for(int i = 0; i < len; ++i) {
                // Keys 5, 9000 and 2 become 1, 2 and 0, keeping their relative order; with three
                // items sortIndex then becomes 4.
                long rank = (long)i;
                SortEntry item = (SortEntry)queue.get(i);
                item.setSortKey(rank);
            }

            Collections.sort(queue, SortEntry.getNameComparator());
            queue.sortIndex = (long)(queue.size() + 1);
        }
    }

    public void afterReset() {
    }
}
