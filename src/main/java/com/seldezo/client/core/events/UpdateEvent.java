/*
 * Timed event of kind 8 announcing an available version with its download address and hash,
 * stamped with the wall clock at construction. Its wire text is "update", a newline, then the
 * version.
 */
package com.seldezo.client.core.events;

import com.seldezo.client.core.AppLog;

public class UpdateEvent extends TimedEvent {
    private String url;
    private String version;
    private String hash;

    public UpdateEvent(String version, String url, String hash) {
        super(8);
        // Required because equals dereferences version.
        if (version == null) {
            throw new IllegalArgumentException("Version can't be null");
        }
        this.version = version;
        this.url = url;
        this.hash = hash;
    }

    @Override
    public String getWireText() {
        StringBuilder sb = AppLog.newBuilder("update\n");
        String text = version;
        if (text == null) {
            text = "";
        }
        return sb.append(text).toString();
    }

    /**
     * Equal when the versions match; url, hash and timestamp are ignored.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof UpdateEvent &&
               version.equals(((UpdateEvent)object).version);
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return AppLog.newBuilder("Update ").append(version).toString();
    }
}
