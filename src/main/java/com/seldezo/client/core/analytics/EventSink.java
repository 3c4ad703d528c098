package com.seldezo.client.core.analytics;

/**
 * A destination of analytics events and traits (Firebase, the log ...).
 */
public interface EventSink {
    void send(AnalyticsEvent event);

    void setTrait(String name, String value);
}
