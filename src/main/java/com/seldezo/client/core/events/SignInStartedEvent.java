package com.seldezo.client.core.events;

/**
 * A sign-in started (type 21). pending is true while its outcome is still to come.
 */
public class SignInStartedEvent extends Event {
    public final boolean pending;

    public SignInStartedEvent(boolean pending) {
        super(21);
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }
}
