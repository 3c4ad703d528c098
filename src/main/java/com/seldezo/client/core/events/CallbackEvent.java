/*
 * Event of type 21 bundling an enabled flag, a visibility listener and a callback to run.
 */
package com.seldezo.client.core.events;

import app.accounts.state.AccountVisibility;
import app.accounts.state.ContactTarget;

public class CallbackEvent extends Event {
    /**
     * Not set by the constructor, so it stays null until a caller assigns it.
     */
    public ContactTarget source;
    public boolean enabled;
    public AccountVisibility listener;
    public Runnable callback;

    public CallbackEvent(boolean enabled, AccountVisibility listener, Runnable callback) {
        super(21);
        this.enabled = enabled;
        this.listener = listener;
        this.callback = callback;
    }
}
