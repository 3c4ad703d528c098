package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ReportSender;

/**
 * Report sender for the gallery screen. A successful send and an error both clear the activity's
 * reporting flag and refresh its busy state; the error message is not shown.
 */
class GalleryCallback extends ReportSender {

    // The activity.
    final GalleryActivity activity;


    // Creates a listener
    GalleryCallback(GalleryActivity activity, ClientSession session) {
        super(session);
        this.activity = activity;
    }

    @Override
    public void onReportSent() {
        this.activity.reporting = false;
        this.activity.updateBusyState();
    }

    @Override
    public void onReportError(String errorMessage) {
        this.activity.reporting = false;
        this.activity.updateBusyState();
    }

}
