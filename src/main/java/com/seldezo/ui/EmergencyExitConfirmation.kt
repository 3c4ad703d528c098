/*
 * Dialog controller for the emergency exit confirmation; on dismissal it drops its dialog
 * reference and finishes the owning activity.
 */
package com.seldezo.ui

/**
 * The controller managing the emergency exit confirmation dialog.
 */
class EmergencyExitConfirmation internal constructor(
    private val activity: ConfirmEmergencyExitActivity,
    cancelable: Boolean,
    cancelOnTouchOutside: Boolean,
    hasNegativeButton: Boolean
) : BaseDialogController(
    cancelable, cancelOnTouchOutside, hasNegativeButton
) {
    override fun onDismissed() {
        dialog = null
        activity.finish()
    }
}
