/*
 * Reports the outcome of sending an alert from SendAlertActivity. Both callbacks post their work
 * through SeldezoBase, clear the activity's sending flag first, and touch views only while the
 * activity is still alive. onLevelChanged treats its value as a recipient count, shows a success
 * toast picked by alert type and dispatch mode, then closes the activity. onStateChanged picks a
 * failure or no-recipient text and chooses between a global toast that finishes the activity and
 * an in-activity toast that keeps it open.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AlertSentListener;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;

import java.text.NumberFormat;

import net.beltator.R;

class SendAlertCallback implements AlertSentListener {

    // The activity.
    final SendAlertActivity activity;

    // Alert target type.
    final int alertType;

    // Whether dispatch texts are used instead of channel texts.
    final boolean dispatchMode;

    // Creates a listener.
    SendAlertCallback(SendAlertActivity activity, int alertType, boolean dispatchMode) {
        this.activity = activity;
        this.alertType = alertType;
        this.dispatchMode = dispatchMode;
    }

    @Override
    public void onLevelChanged(final int count) {
        // run asynchronous
        SeldezoBase.getInstance().postRunnable(() -> {
            // reset sending state
            activity.sending = false;
            // sending is cleared even for a dead activity so the flag is not left set; views are
            // updated only while the activity is alive.
            if (activity.isAlive()) {
                activity.setSending(false, false);
                // determine message
                String message = null;
                MessageFormatter deviceInfo = AppGlobals.getDeviceInfo();
                // Types 1 and 3 share the channel or dispatch texts and 4 uses the ad-hoc texts;
                // any other type leaves message null, so no toast shows but the activity still
                // finishes.
                switch (alertType) {
                    case 1:
                    case 3: {
                        // toast alert successfully sent
                        if (count > 1) {
                            // The plural text is used only above one: a count of 3 is formatted in
                            // the current locale and replaces %count%, while 0 or 1 take the
                            // singular text.
                            message = deviceInfo
                                .formatName(
                                    dispatchMode ? "toast_dispatch_alert_sent_many" : "toast_channel_alert_sent_many")
                                .replace("%count%", NumberFormat.getInstance().format(count));
                        } else {
                            message = deviceInfo
                                .formatName(dispatchMode ? "toast_dispatch_alert_sent_one" : "toast_channel_alert_sent_one");
                        }
                    }
                    break;
                    case 4: {
                        // toast alert successfully sent
                        if (count > 1) {
                            message = deviceInfo.formatName("toast_adhoc_alert_sent_many").replace("%count%",
                                NumberFormat.getInstance().format(count));
                        } else {
                            message = deviceInfo.formatName("toast_adhoc_alert_sent_one");
                        }
                    }
                    break;
                }
                // show toast
                if (message != null) {
                    // %name% in the message is replaced by the entry's display name and styled as
                    // a link, with the white style on the light theme.
                    Svc.showToast(
                        ListUtils.formatHighlightedText(message, "%name%",
                            ContactDisplay.getDisplayName(activity.entry),
                            activity.isLightTheme() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link),
                        null);
                }

                // done
                activity.finish();
            }
        }, 0);
    }

    @Override
    public void onStateChanged(final boolean failed) {
        // run asynchronous
        SeldezoBase.getInstance().postRunnable(() -> {
            // showToast starts as dispatchMode, so only a failed dispatch alert of type 1, 3 or 4
            // ends with a global toast and a finished activity.
            boolean showToast = dispatchMode;
            // reset sending state
            activity.sending = false;
            if (activity.isAlive()) {
                activity.setSending(false, false);
                // The root view is re-enabled because this path can leave the activity open.
                activity.rootView.setEnabled(true);
                // determine message
                MessageFormatter deviceInfo = AppGlobals.getDeviceInfo();
                String nameToken = "%name%";
                String message;
                switch (alertType) {
                    case 1:
                    case 3:
                    case 4: {
                        // failed selects the sent-none text and keeps showToast; otherwise the
                        // failed text is shown in the activity. For example, alertType 4 with
                        // failed false gives the ad-hoc failed text in an activity toast.
                        if (failed) {
                            message = deviceInfo.formatName(
                                showToast ? "toast_dispatch_alert_sent_none" : "toast_channel_alert_sent_none");
                        } else {
                            message = AppGlobals.getDeviceInfo().formatName(
                                alertType == 4 ? "toast_adhoc_alert_failed" : "toast_channel_alert_failed");
                            showToast = false;
                        }
                    }
                    break;
                    case 0: {
                        message = AppGlobals.getDeviceInfo().formatName("toast_call_alert_failed");
                        // Call-alert texts mark the name with %user% instead of %name%.
                        nameToken = "%user%";
                        showToast = false;
                    }
                    break;
                    // Unknown types show no message and keep the activity open.
                    default: {
                        showToast = false;
                        message = null;
                        nameToken = null;
                    }
                    break;
                }
                // show toast
                if (message != null) {
                    int nameStylesId = activity.isLightTheme() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link;
                    // Global toasts go through Svc; the other branch uses the activity's own
                    // toast.
                    if (showToast) {
                        Svc.showToast(
                            ListUtils.formatHighlightedText(message, nameToken,
                                ContactDisplay.getDisplayName(activity.entry), nameStylesId),
                            null);
                    } else {
                        activity.showToast(ListUtils.formatHighlightedText(message, nameToken,
                            ContactDisplay.getDisplayName(activity.entry), nameStylesId));
                    }
                }
                if (showToast) {
                    // the activity is closed only when the result went to a global toast
                    activity.finish();
                }
            }
        }, 0);
    }

}
