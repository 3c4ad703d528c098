package com.seldezo.client.core.events;

/**
 * A user of a channel changed (status, role, mute; type 85).
 */
public class ChannelUserEvent extends Event {
    private final String channelName;
    private final String userName;

    public ChannelUserEvent(String channelName, String userName) {
        super(85);
        this.channelName = channelName;
        this.userName = userName;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getUserName() {
        return userName;
    }
}
