/*
 * Event of type 86 holding one string value.
 */
package com.seldezo.client.core.events;

public class StringEvent extends Event {
    private String value;

    public StringEvent(String value, boolean flag) {
        super(86);
        this.value = value;
    }
}
