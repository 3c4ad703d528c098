package com.seldezo.client.core.events;

/**
 * The session lost or ended its connection (type 0). pending is true while a reconnect or a new
 * sign-in is on its way.
 */
public class DisconnectEvent extends Event {
    public final boolean pending;

    public DisconnectEvent(boolean pending) {
        super(0);
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }
}
