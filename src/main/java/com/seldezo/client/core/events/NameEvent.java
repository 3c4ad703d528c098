/*
 * Event of type 50 carrying one name string.
 */
package com.seldezo.client.core.events;

public class NameEvent extends Event {
    private String name;

    public NameEvent(String name, boolean flag) {
        super(50);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
