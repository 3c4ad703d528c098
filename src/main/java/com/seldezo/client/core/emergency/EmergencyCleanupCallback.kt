/*
 * Resets the timeout task's signal, then restarts the manager's countdown under its lock, unless
 * the settings store agrees to drop the timeout task or no countdown is running.
 */
package com.seldezo.client.core.emergency

import app.collections.Action

internal class EmergencyCleanupCallback(private val owner: EmergencyManager) : Action {
    override fun run() {
        EmergencyManager.getTimeoutTask(owner).resetSignal()
        val listener = EmergencyManager.getClientSession(owner).getSettingsStore()
        if (listener != null && listener.canDropWithCondition(EmergencyManager.getTimeoutTask(owner), owner)) {
            return
        }
        synchronized(EmergencyManager.getLock(owner)) {
            if (EmergencyManager.isCountingDown(owner)) {
                EmergencyManager.restartCountdown(owner)
            }
        }
    }
}
