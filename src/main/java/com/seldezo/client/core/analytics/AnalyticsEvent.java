package com.seldezo.client.core.analytics;

import android.os.Bundle;

import java.util.Map;

/**
 * One analytics event: its id, flags (bit 1: network-tagged, bit 2: sent to Firebase), its
 * parameters and the same as a Bundle.
 */
public interface AnalyticsEvent {
    String getId();

    int getFlags();

    Bundle getBundle();

    Map<String, Object> getParams();

    /** Adds a parameter; returns this event. */
    AnalyticsEvent put(String key, Object value);

    /** Same as put, under the name some callers use. */
    default AnalyticsEvent setProperty(String key, Object value) {
        return put(key, value);
    }
}
