/*
 * Holds a name, an enabled flag, a timestamp and an int type, serialized under the short keys n,
 * c, ts and t. obtain reuses one static instance and overwrites all four fields on every call.
 * HistoryEntryComparator orders entries by all four fields.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.SortComparator;

import org.json.JSONException;
import org.json.JSONObject;

class HistoryEntry {

    // Shared instances
    private static SortComparator comparator;
    private static HistoryEntry pooled;

    // Properties
    String name;                              // [n]
    boolean enabled;                          // [c]
    long timestamp;                           // [ts]
    int type;                                 // [t]

    // ----------------------------------------------------------------------
    //   Create
    // ----------------------------------------------------------------------

    public HistoryEntry(String name, boolean enabled, long timestamp, int type) {
        this.name = name;
        this.enabled = enabled;
        this.timestamp = timestamp;
        this.type = type;
    }

    /**
     * Every call returns the same object, so a later call changes what an earlier caller still
     * holds. The result must be used before the next obtain and must not be stored.
     */
    public static HistoryEntry obtain(String name, boolean enabled, long timestamp, int type) {
        if (pooled == null) {
            pooled = new HistoryEntry(name, enabled, timestamp, type);
        } else {
            pooled.name = name;
            pooled.enabled = enabled;
            pooled.timestamp = timestamp;
            pooled.type = type;
        }
        return pooled;
    }

    // ----------------------------------------------------------------------
    //   Serialization
    // ----------------------------------------------------------------------

    public JSONObject toJson() {
        // Returns null if any put throws, instead of returning a partly filled object.
        try {
            JSONObject dst = new JSONObject();
            dst.put("n", name);
            dst.put("c", enabled);
            dst.put("ts", timestamp);
            dst.put("t", type);
            return dst;
        } catch (JSONException ex) {
            return null;
        }
    }

    // ----------------------------------------------------------------------
    //   Sort functions
    // ----------------------------------------------------------------------

    public static SortComparator getComparator() {
        if (comparator != null) {
            return comparator;
        } 
        comparator = new HistoryEntryComparator();
        return comparator;
    }

}
