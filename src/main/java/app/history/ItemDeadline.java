/*
 * Holds one history item together with the time at which it falls due. That time is computed from
 * the item's last-seen time and the current elapsed clock. take hands the item back and clears
 * both fields. The class also maps three codes to small indexes and keeps a lazily created, shared
 * ItemComparator.
 */
package app.history;

import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

class ItemDeadline {
    private ItemDeadline() {
    }

    public void start(HistoryItem item, int delay) {
        this.item = item;

        long lm = item.getLastSeen();
        long em = TimeUtils.getElapsedMillis();
        // Adds the delay to the earlier of now and last-seen. Example: last seen 5000, now 7000
        // and delay 300 give 5300. A delay of 0 or less sets the deadline to 0.
        long time = delay > 0
            ? ((em < lm ? em : lm) + delay)
            : 0;
        deadline = time;
    }

    public HistoryItem take() {
        HistoryItem result = item;
        item = null;
        deadline = 0;
        return result;
    }

    // Maps the codes 2, 8 and 4096 to the indexes 0, 1 and 2
    static int indexOfCode(int code) {
        switch (code) {
            case 2:
                return 0;
            case 8:
                return 1;
            case 4096:
                return 2;
        }
        // Unknown codes get Integer.MAX_VALUE, which is larger than any of the three known
        // indexes.
        return Integer.MAX_VALUE;
    }

    public static SortComparator getDefaultComparator() {
        if (defaultComparator == null) {
            defaultComparator = new ItemComparator();
        }
        return defaultComparator;
    }

    // Private

    private static SortComparator defaultComparator;

    // Public

    public HistoryItem item;
    public long deadline;
}
