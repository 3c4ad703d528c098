/*
 * Decides whether a hardware button press or release drives the client's emergency flow. Both
 * entry points return NOT_HANDLED when the client has no emergency manager or isEmergencyEligible
 * rejects the button. An eligible press either ends an active emergency from a Telo hardware
 * button or reports a hardware press. An eligible release is confirmed only while the hardware
 * timer runs.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.emergency.ButtonType
import com.seldezo.client.core.emergency.EmergencyManager
import com.seldezo.client.core.emergency.ExitMethod
import com.seldezo.platform.ptt.ApttButton
import com.seldezo.platform.ptt.EmergencyButton
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.StoneMountainButton
import com.seldezo.platform.ptt.TeloButtons
import com.seldezo.platform.ptt.ToggleButton

class EmergencyButtonHandler(private val client: ClientSession?) {

    fun onEmergencyPress(button: PttButton, repeatCount: Int): HandleResult {
        val emergency = client?.emergency ?: return HandleResult.NOT_HANDLED
        if (!isEmergencyEligible(emergency, button, repeatCount)) {
            return HandleResult.NOT_HANDLED
        }

        // Ending is checked before starting, so a Telo button during an active emergency never
        // reaches onHardwarePress.
        if (button is HardwarePttButton && emergency.isActive && TeloButtons.isTeloHardwareButton(button)) {
            // A Telo hardware button ends an active emergency
            emergency.endEmergency(ExitMethod.HARDWARE, null, null, null, false)
            return HandleResult.HANDLED
        }

        emergency.onHardwarePress(ButtonType.HARDWARE)
        return HandleResult.HANDLED
    }

    fun onEmergencyRelease(button: PttButton, repeatCount: Int): HandleResult {
        val emergency = client?.emergency ?: return HandleResult.NOT_HANDLED
        if (!isEmergencyEligible(emergency, button, repeatCount)) {
            return HandleResult.NOT_HANDLED
        }
        // Without a running hardware timer there is no pending press to confirm, so the release is
        // left to other handlers.
        if (!emergency.isHardwareTimerRunning) {
            return HandleResult.NOT_HANDLED
        }
        emergency.wasNotCancelled()
        return HandleResult.HANDLED
    }

    private fun isEmergencyEligible(emergency: EmergencyManager, button: PttButton, repeatCount: Int): Boolean {
        val channel = emergency.currentContact
        // The session must be ready, and the current contact must exist and not be listen-only.
        if (!emergency.isSessionReady || channel == null || channel.isListenOnly) {
            return false
        }
        // Toggle and APTT buttons qualify only at repeatCount 2, and Stone Mountain buttons only
        // at 1; a button that maps to an EmergencyButton for the channel qualifies at any count.
        if ((button is ToggleButton || button is ApttButton) && repeatCount == 2) {
            return true
        }
        if (button is StoneMountainButton && repeatCount == 1) {
            return true
        }
        if (EmergencyButton.toEmergencyButton(button, channel) != null) {
            return true
        }
        return false
    }
}
