package com.seldezo.client.core;

/**
 * Connects the session to a channel by name (fromUser tells whether the user asked for it).
 */
public class ConnectChannelRunnable implements Runnable {
    private final ClientSession session;
    private final String channelName;
    private final boolean fromUser;

    public ConnectChannelRunnable(ClientSession session, String channelName, boolean fromUser) {
        this.session = session;
        this.channelName = channelName;
        this.fromUser = fromUser;
    }

    @Override
    public void run() {
        session.connectChannel(channelName, fromUser);
    }
}
