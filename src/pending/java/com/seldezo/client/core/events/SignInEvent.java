package com.seldezo.client.core.events;

/**
 * The session's sign-in state changed (type 0); waiting is true while a sign-in is still to
 * finish.
 */
public class SignInEvent extends Event {
    public final boolean waiting;

    public SignInEvent(boolean waiting) {
        super(0);
        this.waiting = waiting;
    }
}
