/*
 * Event of type 0 with one public, changeable enabled flag.
 */
package com.seldezo.client.core.events;

public class FlagEvent2 extends Event {
    public boolean enabled;

    public FlagEvent2(boolean enabled) {
        super(0);
        this.enabled = enabled;
    }
}
