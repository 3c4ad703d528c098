package com.seldezo.ui;

/**
 * The default bodies of the EventListener callbacks, callable from a listener that overrides a
 * callback and still wants the default behaviour.
 */
public final class EventListeners {
    private EventListeners() {
    }

    /** A speaker change needs no more than a redraw of the listener's views. */
    public static void onSpeakerChanged(EventListener listener, boolean speakerSelected) {
        listener.refreshView();
    }

    /** Coming back after a pause brings the whole state up to date. */
    public static void onResumeAfter(EventListener listener) {
        listener.refreshAll();
    }

    /** A delayed PTT release changes the talk state shown by the views. */
    public static void onPttReleaseDelayed(EventListener listener) {
        listener.refreshView();
    }

    /** By default a listener keeps no views of its own, so there is nothing to redraw. */
    public static void refreshView(EventListener listener) {
    }

    /** A full refresh redraws the views. */
    public static void refreshAll(EventListener listener) {
        listener.refreshView();
    }

    /** Changed settings can change what the views show. */
    public static void onSettingsChanged(EventListener listener, String settings) {
        listener.refreshView();
    }
}
