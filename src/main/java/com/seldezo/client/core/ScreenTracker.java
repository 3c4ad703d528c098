package com.seldezo.client.core;

import com.seldezo.client.core.metrics.AnalyticsTracker;

/**
 * Screen-view tracking: the app's analytics tracker.
 */
public final class ScreenTracker {
    private ScreenTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return Analytics.getTracker();
    }
}
