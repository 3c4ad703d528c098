/*
 * Event of type 57 carrying raw bytes, a text and the chat item they came from. The enabled flag
 * is stored as subtype 1 or 0 and read back by isEnabled, and the chat item is held as the
 * payload.
 */
package com.seldezo.client.core.events;

import app.chatitems.ChatItem;

public class DataEvent extends Event {
    private byte[] data;
    private String text;

    public DataEvent(ChatItem source, byte[] data, boolean enabled, String text) {
        super(57, enabled ? 1 : 0, source);
        this.data = data;
        this.text = text;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return text;
    }

    public ChatItem getSource() {
        return (ChatItem) payload;
    }

    public boolean isEnabled() {
        return subType == 1;
    }
}
