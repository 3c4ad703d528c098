/*
 * Event of type 74 exposing its text in a public field.
 */
package com.seldezo.client.core.events;

import app.contacts.Channel;

public class TextEvent extends Event {
    public String text;

    public TextEvent(Channel channel, String text, int type) {
        super(74);
        this.text = text;
    }
}
