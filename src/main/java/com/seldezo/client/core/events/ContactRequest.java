/*
 * Timed event of kind 1 for a contact request from a named user, with a timestamp supplied by the
 * caller. Its wire text is "user", a newline, then the name. Two requests are equal when their
 * names match, whatever their timestamps.
 */
package com.seldezo.client.core.events;

import com.seldezo.client.core.AppLog;

public class ContactRequest extends TimedEvent {
    private String name;

    public ContactRequest(String user, long timestamp) {
        super(1, timestamp);
        // The name is required because equals calls name.equals.
        if (user == null) {
            throw new IllegalArgumentException("Contact name can't be null");
        }
        this.name = user;
    }

    @Override
    public String getWireText() {
        StringBuilder sb = AppLog.newBuilder("user\n");
        String text = name;
        if (text == null) {
            text = "";
        }
        return sb.append(text).toString();
    }

    /**
     * Matches on name alone; a different timestamp still counts as equal.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof ContactRequest &&
               name.equals(((ContactRequest)object).name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return AppLog.newBuilder("Contact request from ").append(name).toString();
    }
}
