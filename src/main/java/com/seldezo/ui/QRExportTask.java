/*
 * Saves the QR activity's bitmap as an image file on a background task and reports the outcome as
 * a toast. An empty result URL or any Throwable counts as failure, and the cause is logged as a
 * warning. The toast is posted with zero delay. It is shown on the activity if that is still
 * alive, otherwise on the current activity when it is a SeldezoActivityBase, and dropped when
 * there is none.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;
import app.collections.BackgroundTask;

import com.seldezo.client.core.Logger;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

class QRExportTask extends BackgroundTask {
    final QRCodeDisplayActivity activity;

    QRExportTask(QRCodeDisplayActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    protected void execute() {
        String error;
        try {
            String url = MediaUtils.storeBitmap(activity, activity.bitmap, System.currentTimeMillis());
            if (MediaUtils.isEmpty(url)) {
                error = "file export returned empty url";
            } else {
                error = null;
                Logger.logInfo("(QR) Exported image file (" + url + ")");
            }
        } catch (Throwable t) {
            // Catching Throwable turns even errors into a failure toast instead of letting them
            // escape the task.
            error = AppLog.describeError(t, new StringBuilder(), "; ");
        }
        MessageFormatter df = AppGlobals.getDeviceInfo();
        String formatName = error != null ? "toast_image_save_failure" : "toast_image_save_success";
        // The text is formatted here, before posting, so the Runnable only has to display it.
        final String toast = df.formatName(formatName);
        if (error != null) {
            Logger.logWarning("(QR) Failed to export an image (" + error + ")");
        }
        SeldezoBase.getInstance().postRunnable(new Runnable() {
            public void run() {
                if (activity.isAlive()) {
                    activity.showToast((CharSequence) toast);
                } else {
                    android.app.Activity current = com.seldezo.platform.AppLifecycle.get().getCurrentActivity();
                    SeldezoActivityBase instance = current instanceof SeldezoActivityBase ? (SeldezoActivityBase) current : null;
                    if (instance != null) {
                        instance.showToast((CharSequence) toast);
                    }
                }
            }
        }, 0);
    }
}
