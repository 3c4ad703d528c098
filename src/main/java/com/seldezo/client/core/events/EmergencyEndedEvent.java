package com.seldezo.client.core.events;

/**
 * An emergency ended (type 152); remote when someone else ended it.
 */
public class EmergencyEndedEvent extends Event {
    private final boolean remote;

    public EmergencyEndedEvent(Object emergency, boolean remote) {
        super(152, emergency);
        this.remote = remote;
    }

    public boolean isRemote() {
        return remote;
    }
}
