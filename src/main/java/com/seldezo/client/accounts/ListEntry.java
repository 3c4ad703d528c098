/*
 * Stores a type and a name together with an index and two long timestamps, serialized under the
 * short keys t, n, i, f and df. The setters report whether the value changed. obtain returns one
 * shared instance and sets only type and name, which are exactly the fields ListEntryComparator
 * reads, so that instance can be compared against stored entries.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;

import org.json.JSONException;
import org.json.JSONObject;

// Typed list entry with an index and two timestamps
class ListEntry {

    // Shared instances
    private static SortComparator comparator;
    private static ListEntry pooled;

    // Properties
    int type;                                 // [t]
    String name;                              // [n]
    private int index;                        // [i]
    private long timestamp;                   // [f]
    private long deviceTimestamp;             // [df]

    /**
     * Used only by obtain; index and both timestamps start at 0.
     */
    private ListEntry() {
    }

    /**
     * Used by fromJson and for new entries of AccountSettingsStore; obtain uses the empty constructor.
     */
    ListEntry(int type, String name, int index, long timestamp, long deviceTimestamp) {
        this.type = type;
        this.name = name;
        this.index = index;
        this.timestamp = timestamp;
        this.deviceTimestamp = deviceTimestamp;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDeviceTimestamp() {
        return deviceTimestamp;
    }

    // Returns true if updated
    public boolean setIndex(int value) {
        // Returns false without writing when the value is already set.
        if (index == value) {
            return false;
        }
        index = value;
        return true;
    }

    // Returns true if updated
    public boolean setTimestamp(long value) {
        if (timestamp == value) {
            return false;
        }
        timestamp = value;
        return true;
    }

    // Returns true if updated
    public boolean setDeviceTimestamp(long value) {
        if (deviceTimestamp == value) {
            return false;
        }
        deviceTimestamp = value;
        return true;
    }

    public JSONObject toJson() {
        JSONObject dst = new JSONObject();
        // A JSONException is swallowed, so the returned object holds whatever keys were put before
        // it.
        try {
            dst.put("t", type);
            dst.put("n", name);
            dst.put("i", index);
            dst.put("f", timestamp);
            dst.put("df", deviceTimestamp);
        } catch (JSONException ex) {
        }
        return dst;
    }

    /**
     * The pooled instance is shared by every caller. obtain never resets its index or timestamps,
     * so they keep whatever a caller last set on it.
     */
    public static ListEntry obtain(int type, String name) {
        if (pooled == null) {
            pooled = new ListEntry();
        }
        pooled.type = type;
        pooled.name = name;
        return pooled;
    }

    /**
     * Returns null for a null object or one without a non-empty "n". Missing numeric keys default
     * to 0 through optInt and optLong.
     */
    public static ListEntry fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String name = json.optString("n");
        if (MediaUtils.isEmpty(name)) {
            return null;
        }

        return new ListEntry(json.optInt("t"), name, json.optInt("i"), json.optLong("f"), json.optLong("df"));
    }

    public static SortComparator getComparator() {
        if (comparator != null) {
            return comparator;
        }
        comparator = new ListEntryComparator();
        return comparator;
    }

}
