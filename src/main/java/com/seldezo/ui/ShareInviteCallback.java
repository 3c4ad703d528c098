/*
 * Handles the outcome of publishing shared messages for a ShareActivity. Every outcome first
 * dismisses the activity's progress. An error then shows a toast and logs the count and error
 * text. A result stores the source name, the source id and the returned link on the activity,
 * builds the share text and opens the system chooser. The follow-up UI work runs through
 * runOnUiThread.
 */
package com.seldezo.ui;

import com.seldezo.client.core.Logger;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.MessageShareSender;
import com.seldezo.platform.ServiceLocator;

class ShareInviteCallback extends MessageShareSender {
    final ShareActivity activity;
    final String sourceName;
    final String sourceId;

    ShareInviteCallback(ShareActivity activity, String sourceName, String sourceId) {
        this.activity = activity;
        this.sourceName = sourceName;
        this.sourceId = sourceId;
    }

    @Override
    protected void onError(int count, String error) {
        activity.dismissProgress();

        activity.runOnUiThread(() -> {
            MessageFormatter ti = ServiceLocator.getDeviceInfo();
            activity.showToast((CharSequence) ti.formatName("share_messages_error"));
            Logger.logInfo("(SHARE) Failed to publish messages (" + count + "; " + error + ")");
        });
    }

    @Override
    protected void onResult(String id, int count) {
        activity.dismissProgress();

        activity.runOnUiThread(() -> {
            MessageFormatter ti = ServiceLocator.getDeviceInfo();
            activity.originalTitle = sourceName;
            activity.originalDescription = sourceId;
            activity.originalLink = id;
            // A count of exactly 1 picks the singular invite message; any other count picks the
            // plural.
            activity.shareData = ti.formatName(count == 1
                ? "share_messages_invite_message"
                : "share_messages_invite_messages");
                // The share text is the invite message, a newline, then the link that was
                // returned.
                activity.shareText = activity.shareData + "\n" + activity.originalLink;
                activity.shareWithSystemChooser();
            });
    }

    @Override
    protected void onDone() {
        activity.dismissProgress();
    }
}
