/*
 * Orders history items and LongValue holders by time, using Long.compare so a large difference
 * cannot overflow an int subtraction. Items supply their timestamp, LongValue supplies its value,
 * and null or any other object counts as 0. Example: an item stamped 500 sorts before a LongValue
 * of 900.
 */
package app.history;

import app.collections.LongValue;
import com.seldezo.platform.SortComparator;

final class TimeComparator extends SortComparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        long timestamp1 = getTimestamp(lhs);
        long timestamp2 = getTimestamp(rhs);
		return Long.compare(timestamp1, timestamp2);
	}

    // Private methods

    private static long getTimestamp(Object value) {
        long result = 0;
        if (value != null) {
            if (value instanceof HistoryItem) {
                HistoryItem item = (HistoryItem)value;
                return item.getTimestamp();
            }

            if (value instanceof LongValue) {
                LongValue item = (LongValue)value;
                return item.getValue();
            }
        }
        return result;
    }
}
