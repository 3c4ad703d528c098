package com.seldezo.client.core;

import lib.core.events.AppEvent;

/**
 * Listener kinds for the session's events, for screens that follow them.
 */
public final class ClientEvents {
    private ClientEvents() {
    }

    /** Told of every session event. */
    public interface ClientEventListener {
        void onEvent(AppEvent event);
    }

    /** Told how a request it started (e.g. making an ad-hoc group) ended. */
    public interface Listener {
        void onSuccess();

        void onError();
    }
}
