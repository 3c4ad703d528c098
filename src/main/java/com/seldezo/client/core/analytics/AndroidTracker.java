package com.seldezo.client.core.analytics;

import android.content.Context;

/**
 * The Android-side event sink: events and traits go to the app's Firebase analytics
 * (com.seldezo.platform.Analytics), which it sets up for context.
 */
public class AndroidTracker implements EventSink {
    private final com.seldezo.platform.Analytics firebase;

    public AndroidTracker(Context context) {
        firebase = com.seldezo.platform.Analytics.getInstance();
        firebase.init(context);
    }

    @Override
    public void send(AnalyticsEvent event) {
        firebase.send(event);
    }

    @Override
    public void setTrait(String name, String value) {
        firebase.setTrait(name, value);
    }
}
