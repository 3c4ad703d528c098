package com.seldezo.ui

import com.seldezo.platform.AppServices

/**
 * Ends the outgoing message (a delayed PTT release).
 */
object StopMessageTask : Runnable {
    override fun run() {
        AppServices.getClient()?.stopMessage()
    }
}
