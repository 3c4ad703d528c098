/*
 * Handles the firing of a hardware button timer for an emergency request. Under the manager's lock
 * it checks that the timer is the one awaited, clears it, and then sends a ButtonEvent. If the
 * button was pressed while signed out and inactive, it stores the request as pending and starts a
 * sign in instead.
 */
package com.seldezo.client.core.emergency

import app.accounts.state.ClearType
import app.accounts.state.ContactDisplay
import app.collections.ProgressCallback
import com.seldezo.client.core.events.ButtonEvent

internal class EmergencyAckCallback(private val owner: EmergencyManager, private val request: ButtonType) : ProgressCallback {
    override fun onUpdate(id: Long) {
        synchronized(EmergencyManager.getLock(owner)) {
            // Only the timer that is currently awaited is handled.
            if (id != EmergencyManager.getHardwareTimerId(owner)) {
                return
            }
            // Clearing the id to -1 means a later update carrying the same id is ignored.
            EmergencyManager.setHardwareTimerId(owner, -1)
            if (!owner.canStartEmergency(request)) {
                return
            }
            // While signed out, the button is kept pending and a sign in is started.
            if (request.isPressed) {
                if (!EmergencyManager.getClientSession(owner).isSignedIn && !EmergencyManager.getClientSession(owner).isActive) {
                    EmergencyManager.setPendingButton(owner, request)
                    EmergencyManager.getClientSession(owner).signIn(EmergencyManager.getClientSession(owner).getAccount(), null, ContactDisplay(EmergencyManager.getClientSession(owner), ClearType))
                    return
                }
            }
            EmergencyManager.getClientSession(owner).onEvent(ButtonEvent(request))
        }
    }
}
