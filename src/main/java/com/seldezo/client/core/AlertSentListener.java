/*
 * Listener with two callbacks, for level changes and online-state changes, both no-ops by default.
 */
package com.seldezo.client.core;

public interface AlertSentListener {
    default void onLevelChanged(int level) {
    }

    default void onStateChanged(boolean online) {

    }
}
