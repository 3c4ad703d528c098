package com.seldezo.client.core

import com.seldezo.ui.overlay.ListOverlay
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listeners of the audio state that SettingsProvider.getEvents hands out (the overlays):
 * MessageManager tells them when the playing or recording message changes.
 */
object AudioStateEvents {
    private val listeners = CopyOnWriteArrayList<ListOverlay.OverlayStateListener>()

    fun addStateListener(listener: ListOverlay.OverlayStateListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeStateListener(listener: ListOverlay.OverlayStateListener) {
        listeners.remove(listener)
    }

    fun onDecoderLevelChanged() = listeners.forEach { it.onDecoderLevelChanged() }
}
