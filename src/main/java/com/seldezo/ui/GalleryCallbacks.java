package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ReportRequest;

/**
 * The gallery's image report. Success and failure are handled alike: the reporting flag is cleared and the busy state refreshed. The error text is
 * not shown.
 */
class GalleryCallbacks extends ReportRequest {
    final GalleryActivity activity;

    GalleryCallbacks(GalleryActivity galleryActivity, ClientSession session) {
        super(session);
        this.activity = galleryActivity;
    }

    @Override
    public void onFailure(String err) {
        this.activity.reporting = false;
        this.activity.updateBusyState();
    }

    @Override
    public void onSuccess() {
        this.activity.reporting = false;
        this.activity.updateBusyState();
    }
}
