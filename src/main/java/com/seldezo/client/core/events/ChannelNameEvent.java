package com.seldezo.client.core.events;

/**
 * A channel's name or details changed (type 50).
 */
public class ChannelNameEvent extends NameEvent {
    public ChannelNameEvent(String channelName) {
        super(channelName, false);
    }

    public String getChannelName() {
        return getName();
    }
}
