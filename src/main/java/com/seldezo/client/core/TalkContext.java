package com.seldezo.client.core;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;

/**
 * What the talk screen shows: the selected contact or channel, its subchannel and the channel
 * user, and whether the selection was restored from a previous run.
 */
public class TalkContext {
    private final ContactItem contact;
    private final String subchannel;
    private final ChannelUser channelUser;
    private final boolean restored;

    public TalkContext(ContactItem contact, String subchannel, ChannelUser channelUser, boolean restored) {
        this.contact = contact;
        this.subchannel = subchannel;
        this.channelUser = channelUser;
        this.restored = restored;
    }

    public ContactItem getContact() {
        return contact;
    }

    /** The channel when the selection is one, else null. */
    public ContactItem getChannel() {
        return contact instanceof app.contacts.Channel ? contact : null;
    }

    public String getSubchannel() {
        return subchannel;
    }

    public ChannelUser getChannelUser() {
        return channelUser;
    }

    public boolean isRestored() {
        return restored;
    }
}
