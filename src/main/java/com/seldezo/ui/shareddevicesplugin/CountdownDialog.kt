/*
 * Countdown dialog that, once dismissed, clears the activity's dialog reference and finishes that
 * activity.
 */
package com.seldezo.ui.shareddevicesplugin

import com.seldezo.ui.SignalDialog

class CountdownDialog(private val activity: ShiftCountdownActivity, cancelable: Boolean, canceledAtTouchOutside: Boolean, hasXButton: Boolean) : SignalDialog(cancelable, canceledAtTouchOutside, hasXButton) {
  override fun onDismissed() {
    ShiftCountdownActivity.setDialog(activity, null)
    activity.finish() // Finish this activity once the dialog is dismissed.
  }
}
