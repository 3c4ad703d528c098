/*
 * Decides what happens to a pending emergency command after a send attempt. A sent command clears
 * the pending state, while a failed one is logged and then either dispatched again or cleared.
 */
package com.seldezo.client.core.emergency

import com.seldezo.client.core.EmergencySender
import com.seldezo.platform.ServiceLocator

internal class EmergencySendFailureTask(private val owner: EmergencyManager, private val response: EmergencySender, private val kind: String, private val pendingRequest: EmergencyCommand) : Runnable {
    override fun run() {
        if (response.isSent) {
            EmergencyManager.clearPending(owner)
            return
        }
        ServiceLocator.getFileStore().logWarning("(EMERGENCY) Failed to send $kind emergency request")
        // A failed start is retried only while the manager is active; any other command is retried
        // only while it is awaiting a connection.
        if (pendingRequest.start) {
            if (owner.isActive) {
                EmergencyManager.dispatchEvent(owner, pendingRequest)
            } else {
                EmergencyManager.clearPending(owner)
            }
        } else if (EmergencyManager.isAwaitingConnect(owner)) {
            EmergencyManager.dispatchEvent(owner, pendingRequest)
        } else {
            EmergencyManager.clearPending(owner)
        }
    }
}
