package com.seldezo.ui.observers

import com.seldezo.client.core.ClientSession
import com.seldezo.ui.EventListener
import com.seldezo.ui.SeldezoBaseApplication

/**
 * Follows the client for the application. Whether the app may hide itself after inactivity
 * depends on the client (signed in, not sending: ClientSession.canAutoHide), so each time the
 * client's status changes in that respect the auto-hide timer is set again.
 */
class ClientObserver(private val client: ClientSession) : EventListener {
    private var couldAutoHide: Boolean? = null

    override fun onStatusChanged() {
        val canAutoHide = client.canAutoHide()
        if (canAutoHide == couldAutoHide) {
            return
        }
        couldAutoHide = canAutoHide
        SeldezoBaseApplication.get().updateAutoHideTimer()
    }
}
