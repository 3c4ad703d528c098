package com.seldezo.ui

import app.language.ConnectivityCallbacks
import com.seldezo.platform.AppServices

/**
 * On the main thread after the network came back: the client is told once the change has settled
 * (SeldezoBaseApplication waits two seconds for that).
 */
class ConnectivityRestoredTask(private val source: ConnectivityCallbacks) : Runnable {
    override fun run() {
        AppServices.logger().info("(NET) Connectivity restored")
        SeldezoBaseApplication.getInstance().onConnectivityChange(false)
    }
}
