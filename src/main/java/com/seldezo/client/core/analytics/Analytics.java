package com.seldezo.client.core.analytics;

import app.collections.EntryDescriptor;

/**
 * Where the app's analytics go: events, user traits and the network the user is in.
 */
public interface Analytics {
    /** Sets the network (user name within customization) events are tagged with. */
    void send(String name, EntryDescriptor customization);

    /** Collects the traits of each supplier and passes them on. */
    void sendTraits(TraitProvider... suppliers);

    void setTrait(String name, String value);

    void send(AnalyticsEvent event);

    default void track(AnalyticsEvent event) {
        send(event);
    }

    default void post(AnalyticsEvent event) {
        send(event);
    }

    /** A screen was shown (a path such as "/Recents/Picture"), with an optional detail. */
    default void trackScreen(String screen, String detail) {
        BasicAnalyticsEvent event = new BasicAnalyticsEvent("screen_view");
        event.put("screen", screen);
        if (detail != null) {
            event.put("detail", detail);
        }
        send(event);
    }
}
