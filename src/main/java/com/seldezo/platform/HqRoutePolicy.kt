package com.seldezo.platform

import app.collections.PlaybackController

/**
 * This class represents a policy for high quality mode.
 */
class HqRoutePolicy(headset: PlatformService, manager: PlaybackController) : AudioRoutePolicy(headset, manager) {

    override val route: AudioMode
        get() = AudioMode.HQ

    /**
     * This policy ignores resets and Bluetooth state changes; it only reports the HQ route.
     */
    override fun onReset() {}

    override fun onStateChanged(currentState: BluetoothAudioState, previousState: BluetoothAudioState) {}

}
