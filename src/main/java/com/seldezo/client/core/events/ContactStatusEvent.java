package com.seldezo.client.core.events;

/**
 * The status of a contact (or of a user in a channel) changed (type 85), as the session posts it;
 * also readable as the channel-user and membership events.
 */
public class ContactStatusEvent extends ChannelMembershipEvent {
    public ContactStatusEvent(int status, String contactName, String userName, int action) {
        super(status, contactName, userName, action);
    }

    /** The contact (channel or user) whose status changed. */
    public String getName() {
        return getChannelName();
    }
}
