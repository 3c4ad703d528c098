/*
 * Base for audio route policies. Each subclass reports its AudioMode through route and reacts to
 * Bluetooth audio state changes and resets.
 */
package com.seldezo.platform

import app.collections.PlaybackController
import java.lang.ref.WeakReference

abstract class AudioRoutePolicy(headset: PlatformService, manager: PlaybackController) {
    private val collectionsManagerRef = WeakReference(manager)

    abstract val route: AudioMode

    abstract fun onStateChanged(currentState: BluetoothAudioState, previousState: BluetoothAudioState)

    abstract fun onReset()
}
