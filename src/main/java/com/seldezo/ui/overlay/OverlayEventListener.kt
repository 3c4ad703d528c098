/*
 * Maps UI events to OverlayService operations by numeric event type, after the inherited handling
 * has run. Types not listed are ignored.
 */
package com.seldezo.ui.overlay

import com.seldezo.client.core.events.Event
import com.seldezo.ui.UiEventListener

class OverlayEventListener internal constructor(
    internal val service: OverlayService
) : UiEventListener {

    override fun onEvent(event: Event) {
        super.onEvent(event)
        when (event.type) {
            // Starting playback updates the mode first and then marks audio as playing. It also
            // starts an OverlayHandlerTask on a new thread.
            110 -> {
                OverlayService.updateOverlayMode(service)
                OverlayService.setPlayingAudio(service, true)
                Thread(OverlayHandlerTask(0, this)).start()
            }
            // Stopping playback clears the playing flag before updating the mode, the reverse
            // order of the start case.
            111 -> {
                OverlayService.setPlayingAudio(service, false)
                OverlayService.updateOverlayMode(service)
            }
            7 -> {
                OverlayService.verifyOverlays(service)
            }
            102 -> {
                OverlayService.verifyOverlays(service)
            }
            130 -> {
                OverlayService.verifyOverlays(service)
            }
            161 -> {
                OverlayService.verifyOverlays(service)
            }
            // Posted to the service handler with a 500 ms delay rather than run at once.
            55 -> {
                OverlayService.getHandler(service)
                    .postDelayed(OverlayHandlerTask(1, this), 500L)
            }
            21 -> {
                OverlayService.unload(service)
            }
            0 -> {
                OverlayService.load(service)
            }
        }
    }
}
