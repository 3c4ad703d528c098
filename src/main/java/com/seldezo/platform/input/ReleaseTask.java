/*
 * Runnable that carries a kind code plus an owner and a payload, which run casts to the types that
 * kind needs, so mismatched arguments throw ClassCastException.
 */
package com.seldezo.platform.input;

import com.seldezo.client.core.PttButton;

public final class ReleaseTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ReleaseTask(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    // kind 0 sends a release event for a button, kind 1 stops the timer and routes an event
    @Override
    public final void run() {
        int n = this.kind;
        if (n != 0) {
            if (n != 1) {
                throw null;
            }
            PttKeyRouter pttKeyRouter = (PttKeyRouter)this.owner;
            // The router's timer is stopped before the stored event is routed.
            pttKeyRouter.stopAddNewTimer();
            pttKeyRouter.routeEvent((ButtonEvent)this.payload);
        } else {
            HeadsetFailSafeTimer timer = (HeadsetFailSafeTimer)this.owner;
            PttButton button = (PttButton)this.payload;
            // A RELEASED event for the stored button goes straight to the timer's key processor.
            timer.getKeyProcessor().onEvent(new ButtonEvent(button, PressType.RELEASED, 0));
        }
    }
}
