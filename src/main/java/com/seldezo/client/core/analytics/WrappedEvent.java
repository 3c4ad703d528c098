package com.seldezo.client.core.analytics;

import android.os.Bundle;

import java.util.Map;

/**
 * An analytics event that passes everything to the event it wraps (base of the named event kinds).
 */
abstract class WrappedEvent implements AnalyticsEvent {
    protected final AnalyticsEvent event;

    WrappedEvent(AnalyticsEvent event) {
        this.event = event;
    }

    @Override
    public String getId() {
        return event.getId();
    }

    @Override
    public int getFlags() {
        return event.getFlags();
    }

    @Override
    public Bundle getBundle() {
        return event.getBundle();
    }

    @Override
    public Map<String, Object> getParams() {
        return event.getParams();
    }

    @Override
    public AnalyticsEvent put(String key, Object value) {
        event.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return event.toString();
    }
}
