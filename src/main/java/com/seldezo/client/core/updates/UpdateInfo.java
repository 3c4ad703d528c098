package com.seldezo.client.core.updates;

/**
 * An app update the server announced: its version, release notes and where to get it.
 */
public class UpdateInfo {
    private final String version;
    private final String notes;
    private final String url;

    public UpdateInfo(String version, String notes, String url) {
        this.version = version;
        this.notes = notes;
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public String getNotes() {
        return notes;
    }

    public String getUrl() {
        return url;
    }
}
