package com.seldezo.client.core.metrics;

import com.seldezo.client.core.analytics.AnalyticsEvent;
import com.seldezo.client.core.analytics.BasicAnalyticsEvent;
import com.seldezo.client.core.analytics.EventSink;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event tracker: screens shown, app starts and analytics events, handed to the
 * registered sinks (AndroidTracker and the like). Events tracked before any sink is added are
 * kept and delivered by flush or when the first sink arrives.
 */
public class AnalyticsTracker {
    private final CopyOnWriteArrayList<EventSink> sinks = new CopyOnWriteArrayList<>();
    private final List<AnalyticsEvent> pending = new ArrayList<>();

    /** Adds sinks (objects that are not EventSinks are skipped); pending events go to them. */
    public void addTrackers(Object... trackers) {
        if (trackers == null) return;
        for (Object t : trackers) {
            if (t instanceof EventSink && !sinks.contains(t)) sinks.add((EventSink) t);
        }
        flush();
    }

    public void removeTracker(EventSink sink) {
        sinks.remove(sink);
    }

    /** A new random id on each call (the id of a button PttButtonReceiver makes for a key). */
    public String sessionId() {
        return UUID.randomUUID().toString();
    }

    /** Delivers the events kept while no sink was there. */
    public void flush() {
        if (sinks.isEmpty()) return;
        List<AnalyticsEvent> copy;
        synchronized (pending) {
            copy = new ArrayList<>(pending);
            pending.clear();
        }
        for (AnalyticsEvent e : copy) deliver(e);
    }

    private void deliver(AnalyticsEvent event) {
        if (sinks.isEmpty()) {
            synchronized (pending) {
                pending.add(event);
            }
            return;
        }
        for (EventSink s : sinks) {
            try {
                s.send(event);
            } catch (RuntimeException ignored) {
                // A failing sink must not keep the others from the event.
            }
        }
    }

    /** Tracks an event: an AnalyticsEvent as it is, anything else as a named event. */
    public void track(Object event) {
        track(event, null);
    }

    /** Tracks an event with a detail (e.g. the contact or channel it is about). */
    public void track(Object event, Object detail) {
        AnalyticsEvent e;
        if (event instanceof com.seldezo.client.core.tracking.TrackedEvent) {
            com.seldezo.client.core.tracking.TrackedEvent t = (com.seldezo.client.core.tracking.TrackedEvent) event;
            track(t.getEvent(), detail != null ? detail : t.getSubject());
            return;
        } else if (event instanceof AnalyticsEvent) {
            e = (AnalyticsEvent) event;
        } else if (event != null) {
            e = new BasicAnalyticsEvent(event.toString());
        } else {
            return;
        }
        if (detail != null) e.put("detail", detail.toString());
        deliver(e);
    }

    public void send(Object event) {
        track(event, null);
    }

    /** A screen was shown (screen path such as "/Signin"), with an optional detail. */
    public void trackScreen(String screen, Object detail) {
        BasicAnalyticsEvent e = new BasicAnalyticsEvent("screen_view");
        e.put("screen", screen);
        if (detail != null) e.put("detail", detail.toString());
        deliver(e);
    }

    public void trackScreen(String screen) {
        trackScreen(screen, null);
    }

    public void trackScreenView(String screen) {
        trackScreen(screen, null);
    }

    public void trackScreenView(String screen, Object detail) {
        trackScreen(screen, detail);
    }

    /** The app was started (by boot, push, widget ...). */
    public void trackStart(Object type) {
        BasicAnalyticsEvent e = new BasicAnalyticsEvent("app_start");
        e.put("type", type != null ? type.toString() : null);
        deliver(e);
    }
}
