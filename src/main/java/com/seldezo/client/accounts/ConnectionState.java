/*
 * Pairs a name with connected and muted flags. toJson writes only the name under "n" and the
 * connected flag under "c", so muted is not serialized. updateConnected reports whether the flag
 * changed, which lets callers act only on real transitions.
 */
package com.seldezo.client.accounts;

import com.seldezo.platform.SortComparator;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectionState {

    // Shared comparator
    private static SortComparator comparator;

    // Properties
    private boolean connected;                // [connected];
    private boolean muted;                    // [muted]
    String name;                              // [name]

    public ConnectionState(String name, boolean connected) {
        this.name = name;
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isMuted() {
        return muted;
    }

    public JSONObject toJson() {
        JSONObject dst = new JSONObject();
        try {
            dst.put("n", name);
            dst.put("c", connected);
        } catch (JSONException ex) {
        }
        return dst;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public String toString() {
        return name + ": " + (connected ? "connected" : "disconnected");
    }

    // Returns true if updated
    public boolean updateConnected(boolean connected) {
        // Returns false without writing when the flag already has this value.
        if (this.connected == connected) {
            return false;
        }
        this.connected = connected;
        return true;
    }

    public static SortComparator getComparator() {
        if (comparator != null) {
            return comparator;
        } 
        // Created on the first call and then shared by all callers.
        comparator = new ConnectionStateComparator();
        return comparator;
    }

}
