package com.seldezo.ui;

import lib.core.events.AppEvent;

/**
 * Listener of the application object (SeldezoBaseApplication.addListener). Every callback has a
 * default, so a listener overrides only what it reacts to. The application calls onEvent,
 * onStatusChanged, onInitialized, onFocusChanged and onLocaleChanged; the defaults of those pass
 * the call on to the older names some listeners still override (onAppInitComplete and onResume,
 * onForeground and onBackground, onLocaleInitComplete).
 */
public interface EventListener {
    default void onEvent(AppEvent event) {
    }

    default void onStatusChanged() {
        refreshView();
    }

    default void onInitialized() {
        onAppInitComplete();
        onResume();
    }

    default void onFocusChanged(boolean focused) {
        if (focused) {
            onForeground();
        } else {
            onBackground();
        }
    }

    default void onLocaleChanged() {
        onLocaleInitComplete();
    }

    default void onAppInitComplete() {
    }

    default void onLocaleInitComplete() {
    }

    default void onResume() {
    }

    default void onForeground() {
    }

    default void onBackground() {
    }

    default void onSpeakerChanged(boolean speakerSelected) {
        EventListeners.onSpeakerChanged(this, speakerSelected);
    }

    default void onResumeAfter() {
        EventListeners.onResumeAfter(this);
    }

    default void onPttReleaseDelayed() {
        EventListeners.onPttReleaseDelayed(this);
    }

    default void refreshView() {
        EventListeners.refreshView(this);
    }

    default void refreshAll() {
        EventListeners.refreshAll(this);
    }

    default void onSettingsChanged(String settings) {
        EventListeners.onSettingsChanged(this, settings);
    }
}
