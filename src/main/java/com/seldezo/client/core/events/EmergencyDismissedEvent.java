package com.seldezo.client.core.events;

/**
 * The user's emergency was dismissed by someone (type 155); user names who.
 */
public class EmergencyDismissedEvent extends Event {
    private final Object user;

    public EmergencyDismissedEvent(Object user) {
        super(155, user);
        this.user = user;
    }

    public Object getUser() {
        return user;
    }
}
