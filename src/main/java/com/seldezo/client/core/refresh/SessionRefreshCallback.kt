package com.seldezo.client.core.refresh

import com.seldezo.client.core.ClientSession

class SessionRefreshCallback(private val client: ClientSession?) : RefreshCallback {

    /**
     * With a null client both steps are skipped.
     */
    override fun onStatus(s: Int, notify: Boolean) {
        client?.setStatusAsync(s, notify)
        // Status is set asynchronously; notifications are then turned off on the session thread.
        client?.runOnSession { client.setNotifications(false) }
    }
}
