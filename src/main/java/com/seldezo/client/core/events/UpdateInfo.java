package com.seldezo.client.core.events;

/**
 * The announced update as the session hands it out (see updates.UpdateInfo), made from the
 * update event the server's check produced.
 */
public class UpdateInfo extends com.seldezo.client.core.updates.UpdateInfo {
    public UpdateInfo(String version, String notes, String url) {
        super(version, notes, url);
    }

    /** UpdateCheckHandler makes the event as (version, notes, url) in that order. */
    public static UpdateInfo from(UpdateEvent event) {
        return new UpdateInfo(event.getVersion(), event.getDownloadUrl(), event.getHash());
    }
}
