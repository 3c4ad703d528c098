package com.seldezo.client.core.tracking;

/**
 * Tracking of the profile screen: where a profile was opened from. The screen hands the source
 * back with its result, and the contact it adds is tracked with it.
 */
public final class ProfileEvents {

    private ProfileEvents() {
    }

    /** Where the profile screen was opened from. */
    public enum Source {
        CHANNEL,
        INVITATION,
        QR,
        UNKNOWN
    }
}
