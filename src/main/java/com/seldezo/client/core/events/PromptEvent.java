package com.seldezo.client.core.events;

/**
 * The session asks the user something (type 123); the screen that shows it marks it handled.
 */
public class PromptEvent extends Event {
    private volatile boolean handled;

    public PromptEvent(Object payload) {
        super(123, payload);
    }

    public void markHandled() {
        handled = true;
    }

    public boolean isHandled() {
        return handled;
    }
}
