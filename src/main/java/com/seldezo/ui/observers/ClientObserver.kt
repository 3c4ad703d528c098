package com.seldezo.ui.observers

import com.seldezo.client.core.ClientSession
import com.seldezo.ui.EventListener
import com.seldezo.ui.SeldezoBaseApplication
import lib.core.events.AppEvent

/**
 * Follows the client for the application. Whether the app may hide itself after inactivity
 * depends on the client (signed in, not sending: ClientSession.canAutoHide), so after each client
 * event or status change that turns it on or off the auto-hide timer is set again.
 */
class ClientObserver(private val client: ClientSession) : EventListener {
    private var couldAutoHide: Boolean? = null

    override fun onEvent(event: AppEvent) {
        checkAutoHide()
    }

    override fun onStatusChanged() {
        checkAutoHide()
    }

    private fun checkAutoHide() {
        val canAutoHide = client.canAutoHide()
        if (canAutoHide == couldAutoHide) {
            return
        }
        couldAutoHide = canAutoHide
        SeldezoBaseApplication.get().updateAutoHideTimer()
    }
}
