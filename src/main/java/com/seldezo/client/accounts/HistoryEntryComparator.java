/*
 * Orders HistoryEntry objects by name using compareNullSafe, then disabled before enabled, then
 * the older timestamp first, then the lower type first. An argument that is not a HistoryEntry,
 * null included, compares as a null name, disabled, timestamp 0 and type 0.
 */
package com.seldezo.client.accounts;

import app.collections.StringUtils;

import com.seldezo.platform.SortComparator;

// Compares history entries by name, state, timestamp and type
final class HistoryEntryComparator extends SortComparator {

    @Override
    public int compare(Object o1, Object o2) {

        String n1 = null;        
        String n2 = null;
        boolean b1 = false;
        boolean b2 = false;
        long t1 = 0, t2 = 0;
        int i1 = 0, i2 = 0;

        if (o1 instanceof HistoryEntry) {
            HistoryEntry f = (HistoryEntry) o1;
            n1 = f.name;
            b1 = f.enabled;
            t1 = f.timestamp;
            i1 = f.type;
        }
        if (o2 instanceof HistoryEntry) {
            HistoryEntry f = (HistoryEntry) o2;
            n2 = f.name;
            b2 = f.enabled;
            t2 = f.timestamp;
            i2 = f.type;
        }

        // First, compare by name
        int r = StringUtils.compareNullSafe(n1, n2);
        if (r != 0) {
            return r;
        }

        // Second, compare by enabled/disabled
        if (b1 != b2) {
            // For example, an enabled entry against a disabled one with the same name returns 1,
            // so the enabled entry sorts after it.
            return b1 ? 1 : -1;
        }

        // Third, compare by timestamp
        if (t1 != t2) {
            return t1 < t2 ? -1 : 1;
        }

        // Fourth, compare by type
        if (i1 != i2) {
            return i1 < i2 ? -1 : 1;
        }

        return 0;
    }

}
