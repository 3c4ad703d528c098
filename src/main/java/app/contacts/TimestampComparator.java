/*
 * Orders one-time codes by their millisecond timestamp; null and any other object count as 0 and
 * sort before positive times.
 */
package app.contacts;

import com.seldezo.platform.SortComparator;

final class TimestampComparator extends SortComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        long timestamp1 = 0;
        if (obj1 != null) {
            if (obj1 instanceof OneTimeCode) {
                timestamp1 = ((OneTimeCode)obj1).timestamp;
            }
        }
        long timestamp2 = 0;
        if (obj2 != null) {
            if (obj2 instanceof OneTimeCode) {
                timestamp2 = ((OneTimeCode)obj2).timestamp;
            }
        }
        // Long.compare avoids the overflow that subtracting two longs and casting the result to
        // int could hit.
        return Long.compare(timestamp1, timestamp2);
    }
}
