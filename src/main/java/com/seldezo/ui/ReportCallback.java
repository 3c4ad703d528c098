/*
 * Relays report-sending outcomes to a report screen: success calls onReportSuccess on its UI
 * thread, while failure passes the message to a static logging helper on the calling thread.
 */
package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ReportSender;

class ReportCallback extends ReportSender {

    ReportCallback(ReportActivity activity, ClientSession session) {
        super(session);
        reportActivity = activity;
    }

    @Override
    public void onReportSent() {
        reportActivity.runOnUiThread(() -> reportActivity.onReportSuccess());
    }

    @Override
    public void onReportError(String message) {
        ReportActivity.logChannelReportFailure(reportActivity, message);
    }

    final private ReportActivity reportActivity;
}
