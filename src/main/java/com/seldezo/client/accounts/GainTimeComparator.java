/*
 * Orders GainEntry objects newest first, because it compares t2 against t1. For example,
 * timestamps 200 and 100 give Long.compare(100, 200) = -1, so the entry with 200 comes first. Null
 * and other types count as 0 and follow every entry with a positive timestamp.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.SortComparator;

// Compares gain entries by timestamp
// Sorts entries in last-used order
final class GainTimeComparator extends SortComparator {

    @Override
    public int compare(Object o1, Object o2) {

        long t1;
        long t2;

        if (o1 != null) {
            if (o1 instanceof GainEntry) {
                t1 = ((GainEntry) o1).timestamp;
            } else {
                t1 = 0;
            }
        } else {
            t1 = 0;
        }

        if (o2 != null) {
            if (o2 instanceof GainEntry) {
                t2 = ((GainEntry) o2).timestamp;
            } else {
                t2 = 0;
            }
        } else {
            t2 = 0;
        }

        return Long.compare(t2, t1);
    }

}
