package com.seldezo.client.core.events;

/**
 * The connection ended or is being re-established (type 0); waiting is true while a sign-in is
 * still to finish. Also a DisconnectEvent.
 */
public class SignInEvent extends DisconnectEvent {
    public final boolean waiting;

    public SignInEvent(boolean waiting) {
        super(waiting);
        this.waiting = waiting;
    }
}
