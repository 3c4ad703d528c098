package com.seldezo.ui.status;

import app.transport.MessageBuilder;

/**
 * The app version that the status reports carry (StatusUpdateRequest's "platform" entry, read
 * from MessageBuilder.clientVersion).
 */
public final class StatusHelper {
    private StatusHelper() {
    }

    /** Sets the version the next status report sends; an empty or null version is left out. */
    public static void update(String version) {
        MessageBuilder.clientVersion = version;
    }
}
