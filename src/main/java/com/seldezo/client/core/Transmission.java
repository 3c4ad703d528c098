package com.seldezo.client.core;

import app.contacts.ContactItem;

/**
 * The voice message being sent right now: to whom, started by which button and from which source
 * (key, screen button, VOX, SDK ...).
 */
public class Transmission {
    private final ContactItem contact;
    private final Object button;
    private final Object source;
    private final long startedAt;

    public Transmission(ContactItem contact, Object button, Object source) {
        this.contact = contact;
        this.button = button;
        this.source = source;
        this.startedAt = System.currentTimeMillis();
    }

    public ContactItem getContact() {
        return contact;
    }

    public Object getButton() {
        return button;
    }

    public Object getSource() {
        return source;
    }

    public long getStartedAt() {
        return startedAt;
    }
}
