package com.seldezo.client.core.emergency;

import app.contacts.Channel;

import com.seldezo.client.core.ClientSession;

/**
 * What the SOS button leads to: whether SOS is on and which channel the emergency goes to (the
 * channel the configuration names for the emergency button).
 */
public class ExitHandler {
    private final ClientSession session;

    public ExitHandler(ClientSession session) {
        this.session = session;
    }

    /** The emergency channel, or null when none is configured or it is not in the contacts. */
    public Channel getEmergencyContact() {
        Object name = session.config.emergencyButtonChannelName().getValue();
        if (!(name instanceof String) || ((String) name).length() == 0) {
            return null;
        }
        return session.getContactList().findChannel((String) name);
    }

    /** SOS works once an emergency channel is set and found. */
    public boolean isSosEnabled() {
        return getEmergencyContact() != null;
    }
}
