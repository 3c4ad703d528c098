/*
 * Event whose type is the state value itself, which is also kept in the state field.
 */
package com.seldezo.client.core.events;

public class StateEvent extends Event {
    public StateEvent(int state, boolean enabled) {
        super(state);
        this.state = state;
    }

    private final int state;

    public int getState() {
        return state;
    }
}
