/*
 * Base event with an integer type, an optional integer subtype and an optional payload object.
 * Constructors set any combination, and unset fields stay at 0 or null. Subclasses read and write
 * these protected fields directly.
 */
package com.seldezo.client.core.events;

import lib.core.events.AppEvent;

public class Event extends AppEvent {
    protected int type;
    protected int subType;
    protected Object payload;

    public Event(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public Object getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }

    public Event(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    public Event(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Event(int type, int subType, Object payload) {
        this.type = type;
        this.subType = subType;
        this.payload = payload;
    }
}
