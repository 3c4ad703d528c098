/*
 * Runs when the emergency-alert dialog is left by back or by any dismissal. It clears the
 * activity's dialog delegate, cancels an alert that was not sent, and always finishes the
 * activity.
 */
package com.seldezo.ui

import com.seldezo.client.core.emergency.ExitReason
import com.seldezo.platform.AppServices

class EmergencyAlertBackCallback(val activity: SendEmergencyAlertActivity) : DialogBuilder(false, true, true) {

    override fun onBackPressed() {
        activity.dialogDelegate = null
        AppServices.getClient()?.let {
            it.emergencyManager?.let {
                // An alert that was already sent is never cancelled. An automatic alert is
                // cancelled as AUTOMATIC_CANCEL only when shouldReportAutomaticCancel allows it,
                // and a manual one always as CANCEL.
                if (!SendEmergencyAlertActivity.isAlertSent(activity)) {
                    if (SendEmergencyAlertActivity.isAutomatic(activity)) {
                        if (SendEmergencyAlertActivity.shouldReportAutomaticCancel(activity)) {
                            it.cancel(ExitReason.AUTOMATIC_CANCEL)
                        }
                    } else {
                        it.cancel(ExitReason.CANCEL)
                    }
                }
            }
        }
        activity.finish()
    }

    /** Every end of the dialog (its buttons, the countdown's end) is handled as back is. */
    override fun onDismiss() = onBackPressed()
}
