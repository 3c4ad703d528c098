package com.seldezo.ui.state;

/**
 * Tells a task posted to the UI whether the screen it updates is still there to update.
 */
public interface UiGuard {
    boolean isValid();
}
