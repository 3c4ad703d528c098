/*
 * Runnable that loads the service's overlays when show is true and unloads them otherwise.
 */
package com.seldezo.ui.overlay

internal class OverlayVisibilityTask(
    private val owner: OverlayStateListener,
    private val show: Boolean
) : Runnable {
    override fun run() {
        if (show) OverlayService.load(owner.service) else OverlayService.unload(owner.service)
    }
}
