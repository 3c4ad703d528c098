package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.SessionCallback;

/**
 * Success and failure are handled alike: busy is cleared and the UI refreshed. The error text is
 * not shown.
 */
class GalleryCallbacks extends SessionCallback {
    final GalleryActivity activity;

    GalleryCallbacks(GalleryActivity galleryActivity, ClientSession session) {
        super(session);
        this.activity = galleryActivity;
    }

    @Override
    public void onFailure(String err) {
        this.activity.busy = false;
        this.activity.refreshUi();
    }

    @Override
    public void onSuccess() {
        this.activity.busy = false;
        this.activity.refreshUi();
    }
}
