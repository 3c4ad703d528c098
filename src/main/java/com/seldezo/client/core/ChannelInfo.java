package com.seldezo.client.core;

import app.contacts.ContactItem;

/**
 * The current channel and subchannel of the talk screen, as the actions menu shows them.
 */
public class ChannelInfo {
    private final ContactItem channel;
    private final String subchannel;
    private final String owner;

    public ChannelInfo(ContactItem channel, String subchannel) {
        this(channel, subchannel, null);
    }

    public ChannelInfo(ContactItem channel, String subchannel, String owner) {
        this.channel = channel;
        this.subchannel = subchannel;
        this.owner = owner;
    }

    public ContactItem getChannel() {
        return channel;
    }

    /** The subchannel the talk screen is set to (null or empty for the whole channel). */
    public String getSubchannel() {
        return subchannel;
    }

    public String getOwner() {
        return owner;
    }
}
