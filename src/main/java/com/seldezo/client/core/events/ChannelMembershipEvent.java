package com.seldezo.client.core.events;

/**
 * A user joined, left or was moved in a channel (type 85); action says which.
 */
public class ChannelMembershipEvent extends ChannelUserEvent {
    private final int action;

    public ChannelMembershipEvent(int status, String channelName, String userName, int action) {
        super(status, channelName, userName);
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
