/*
 * Records a numeric gain for a name that is trimmed and lowercased. It carries a wall-clock
 * timestamp that is refreshed on creation, by setGain and by updateTimestamp. toJson writes only
 * "ts" and "gain", so fromJson takes the name as a separate argument. Two shared comparators order
 * entries by name or by most recent timestamp.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.SortComparator;
import com.seldezo.platform.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

class GainEntry {

    private final static SortComparator nameComparator = new GainNameComparator();
    private final static SortComparator timeComparator = new GainTimeComparator();

    // Properties
    long timestamp;                           // [ts]
    private int gain;                         // [gain]
    String name;                              // [name]

    public GainEntry(String name, int gain) {
        this.name = MediaUtils.lowerCase(AccountImpl.trimOrEmpty(name));
        this.gain = gain;
        this.timestamp = TimeUtils.getWallClockMillis();
    }

    /**
     * Returns null for a null object or an empty name. It also returns null when "ts" or "gain" is
     * missing or not numeric, because getLong and getInt throw and the catch turns that into null.
     */
    public static GainEntry fromJson(JSONObject json, String name) {
        if (json == null || MediaUtils.isEmpty(name)) {
            return null;
        }

        try {
            long timestamp = json.getLong("ts");
            int gain = json.getInt("gain");
            return new GainEntry(name, timestamp, gain);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps the loaded timestamp instead of reading the clock, so a restored entry keeps its age.
     */
    private GainEntry(String name, long timestamp, int gain) {
        this.name = MediaUtils.lowerCase(AccountImpl.trimOrEmpty(name));
        this.timestamp = timestamp;
        this.gain = gain;
    }

    public String getName() {
        return name;
    }

    public int getGain() {
        return gain;
    }

    public void updateTimestamp() {
        this.timestamp = TimeUtils.getWallClockMillis();
    }

    public void setGain(int gain) {
        // Changing the gain also marks the entry as just used.
        this.timestamp = TimeUtils.getWallClockMillis();
        this.gain = gain;
    }

    public JSONObject toJson() {
        JSONObject dst = new JSONObject();
        try {
            dst.put("ts", timestamp);
            dst.put("gain", gain);
            return dst;
        } catch (JSONException ex) {
            return null;
        }
    }

    public static SortComparator getNameComparator() {
        return nameComparator;
    }

    public static SortComparator getTimeComparator() {
        return timeComparator;
    }

}
