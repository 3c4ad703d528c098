/*
 * Runnable that, when run, passes its stored level to one overlay's setLevel; the service and
 * message arguments are accepted but not kept.
 */
package com.seldezo.ui.overlay

import com.seldezo.client.core.IncomingMessage
import com.seldezo.client.core.OutgoingMessage

internal class LevelUpdateTask(
    private val overlay: ContactOverlay,
    service: OverlayService,
    incoming: IncomingMessage?,
    private val level: Float,
    outgoing: OutgoingMessage?
) : Runnable {
    override fun run() {
        overlay.setLevel(level)
    }
}
