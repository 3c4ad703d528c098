package com.seldezo.client.core.tracking;

import com.seldezo.client.core.analytics.AnalyticsEvent;

/**
 * An analytics event as the tracker takes it, optionally about an object (contact, screen).
 */
public class TrackedEvent {
    private final AnalyticsEvent event;
    private final Object subject;

    public TrackedEvent(AnalyticsEvent event) {
        this(event, null);
    }

    public TrackedEvent(AnalyticsEvent event, Object subject) {
        this.event = event;
        this.subject = subject;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    public Object getSubject() {
        return subject;
    }
}
