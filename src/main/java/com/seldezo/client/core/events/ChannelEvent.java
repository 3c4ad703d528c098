package com.seldezo.client.core.events;

import app.contacts.ContactItem;

/**
 * A channel to join was handed to the app (link, invitation; type 47). The first screen that acts
 * on it marks it handled.
 */
public class ChannelEvent extends Event {
    private final ContactItem channel;
    private volatile boolean handled;

    public ChannelEvent(ContactItem channel) {
        super(47, channel);
        this.channel = channel;
    }

    public ContactItem getChannel() {
        return channel;
    }

    public boolean isHandled() {
        return handled;
    }

    public void markHandled() {
        handled = true;
    }

    /** A channel a screen has already acted on is no longer pending for the next one. */
    public boolean isExpired() {
        return handled;
    }
}
