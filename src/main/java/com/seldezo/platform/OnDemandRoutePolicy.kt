/*
 * Route policy reporting AudioMode.ONDEMAND. Both the state-change and reset callbacks are empty,
 * so it carries no behaviour beyond the reported mode.
 */
package com.seldezo.platform

import app.collections.PlaybackController

/**
 * This class represents a policy for on-demand mode.
 */
class OnDemandRoutePolicy(headset: PlatformService, manager: PlaybackController) : AudioRoutePolicy(headset, manager) {

    override val route: AudioMode
        get() = AudioMode.ONDEMAND

    override fun onReset() {}

    override fun onStateChanged(currentState: BluetoothAudioState, previousState: BluetoothAudioState) {}

}
