/*
 * Event of type 49 stating which message direction happened and at what time.
 */
package com.seldezo.client.core.events;

public class ActionEvent extends Event {
    public final ActionType action;
    public final long time;

    public ActionEvent(ActionType action, long time) {
        super(49);
        this.action = action;
        this.time = time;
    }
}
