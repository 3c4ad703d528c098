/*
 * Progress-dialog controller for a report in progress. Cancelling it logs a warning, drops the
 * pending report and closes the report screen.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.Logger;

class ReportTimeoutAction extends ProgressDialogController {
    final ReportActivity report;

    ReportTimeoutAction(ReportActivity report) {
        this.report = report;
    }

    @Override
    public void onCancelled() {
        // Report type 10002 is logged as a channel, and any other type as a user.
        Logger.logWarning(AppLog.builder("It's taking too long to report ").append(this.report.reportType == 10002 ? "channel" : "user").append(", user cancelled").toString());
        this.report.pendingReport = null;
        this.report.finish();
    }
}
