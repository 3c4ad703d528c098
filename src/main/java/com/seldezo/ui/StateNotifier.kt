package com.seldezo.ui

import com.seldezo.platform.AppServices

/**
 * Works out the LED notification state from the client on every update and hands it to
 * applyState (also when it did not change, so a blinking state keeps its one timer).
 */
abstract class StateNotifier : LedStateListener {

    override fun update() {
        val client = AppServices.getClient()
        val state = when {
            client == null || !client.isConnected() -> NotificationState.IDLE
            client.hasCall() -> NotificationState.TALKING
            client.getContactList().getUnreadCount() > 0 -> NotificationState.MESSAGE
            else -> NotificationState.CONNECTED
        }
        applyState(state)
    }

    abstract fun applyState(state: NotificationState)
}
