package com.seldezo.client.core;

/**
 * Connects the session to a channel by name on the session thread; callback (a Runnable) runs
 * after the connect was sent.
 */
public class ConnectChannelTask implements Runnable {
    private final ClientSession client;
    private final String name;
    private final Object callback;

    public ConnectChannelTask(ClientSession client, String name, Object callback) {
        this.client = client;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        client.connectChannel(name, true);
        if (callback instanceof Runnable) {
            ((Runnable) callback).run();
        }
    }
}
