/*
 * Route policy reporting AudioMode.IMMEDIATE. Both the state-change and reset callbacks are empty,
 * so it carries no behaviour beyond the reported mode.
 */
package com.seldezo.platform

import app.collections.PlaybackController

/**
 * This class represents a policy for immediate mode.
 */
class ImmediateRoutePolicy(headset: PlatformService, manager: PlaybackController) : AudioRoutePolicy(headset, manager) {

    override val route: AudioMode
        get() = AudioMode.IMMEDIATE

    override fun onReset() {}

    override fun onStateChanged(currentState: BluetoothAudioState, previousState: BluetoothAudioState) {}

}
