/*
 * Forwards one BannerState to the matching Alerter callback when run; BannerController posts it on
 * the host's background runner.
 */
package com.seldezo.ui.banner

import com.seldezo.client.core.Alerter

internal class StateRunnable(private val state: BannerState, private val callback: Alerter) : Runnable {
    override fun run() {
        when (state) {
            BannerState.RECEIVED -> callback.onReceived()
            BannerState.ENDED -> callback.onEnded()
            BannerState.ACCEPTED -> callback.onAccepted()
            BannerState.ERROR -> callback.onError()
        }
    }
}
