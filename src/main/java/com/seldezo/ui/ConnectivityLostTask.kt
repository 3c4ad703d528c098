package com.seldezo.ui

import app.language.ConnectivityCallbacks
import com.seldezo.platform.AppServices

/**
 * On the main thread after the network went away: the client is told at once (no waiting for the
 * connectivity change to settle).
 */
class ConnectivityLostTask(private val source: ConnectivityCallbacks) : Runnable {
    override fun run() {
        AppServices.logger().info("(NET) Connectivity lost")
        SeldezoBaseApplication.getInstance().onConnectivityChange(true)
    }
}
