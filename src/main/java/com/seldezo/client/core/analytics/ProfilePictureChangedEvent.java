package com.seldezo.client.core.analytics;

/**
 * The user changed the profile picture: where the picture came from, its details and which
 * screen made the change.
 */
public class ProfilePictureChangedEvent extends WrappedEvent {
    public ProfilePictureChangedEvent(Object pictureSource, Object details, Object changeSource) {
        super(new BasicAnalyticsEvent("profile_picture_changed"));
        put("source", pictureSource != null ? pictureSource.toString().toLowerCase(java.util.Locale.ROOT) : null);
        put("details", details != null ? details.toString() : null);
        put("changed_from", changeSource != null ? changeSource.toString().toLowerCase(java.util.Locale.ROOT) : null);
    }
}
