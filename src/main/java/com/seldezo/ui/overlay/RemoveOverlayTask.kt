/*
 * Sends a closing tap if the overlay is talking, then removes the overlay from the service,
 * passing "remove_target".
 */
package com.seldezo.ui.overlay

internal class RemoveOverlayTask(
    private val service: OverlayService,
    private val overlay: ContactOverlay
) : Runnable {
    override fun run() {
        overlay.sendIfTalking()
        OverlayService.remove(service, overlay, "remove_target")
    }
}
