package com.seldezo.client.core.events;

/**
 * A sign-in started or the session signed out (type 21); waiting is true while a sign-in is
 * still to finish. Also a SignInStartedEvent.
 */
public class SignOutEvent extends SignInStartedEvent {
    public final boolean waiting;

    public SignOutEvent(boolean waiting) {
        super(waiting);
        this.waiting = waiting;
    }
}
