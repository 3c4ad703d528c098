package com.seldezo.ui.overlay

import com.seldezo.client.core.ConfigObserver

/**
 * Loads or unloads the overlays when the overlay setting changes.
 */
class OverlayStateListener internal constructor(internal val service: OverlayService) : ConfigObserver {
    override fun onChanged() {
        // enabledFlag must hold a Boolean; otherwise the cast throws. The change is applied later
        // by posting to the handler.
        val show = OverlayService.getEnvironment(service).audio.enableOverlays().value as Boolean
        OverlayService.getHandler(service).post(OverlayVisibilityTask(this, show))
    }
}
