package com.seldezo.client.core.events;

/**
 * A user of a channel changed (status, role, mute; type 85).
 */
public class ChannelUserEvent extends StatusEvent {
    public ChannelUserEvent(int status, String channelName, String userName) {
        super(status, channelName, userName, null);
    }

    public ChannelUserEvent(String channelName, String userName) {
        this(0, channelName, userName);
    }

    public String getChannelName() {
        return getFirst();
    }

    public String getUserName() {
        return getSecond();
    }
}
