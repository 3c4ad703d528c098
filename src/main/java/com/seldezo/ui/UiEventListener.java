package com.seldezo.ui;

import com.seldezo.client.core.events.Event;

/**
 * Listener registered with SeldezoBase.addListener. It receives every client event the application
 * handles, onAppInitialized once the application has finished initializing, and onRefresh when the
 * localized strings have been (re)loaded.
 */
public interface UiEventListener {
    default void onEvent(Event event) {
    }

    default void onAppInitialized() {
    }

    default void onRefresh() {
    }
}
