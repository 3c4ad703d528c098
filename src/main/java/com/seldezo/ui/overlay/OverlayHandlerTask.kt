package com.seldezo.ui.overlay

/**
 * The small overlay jobs the service posts, by kind. Kinds 0 and 1 take the service's event
 * listener: 0 saves the overlays (it runs on its own thread), 1 checks them again once the
 * contact list has settled. Kinds 2 to 6 take one overlay: 2 clears its audio level, 3, 4 and 5
 * show it receiving, talking or resting, and 6 redraws it. Other kinds throw.
 */
class OverlayHandlerTask(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as OverlayEventListener).service.persist()
            1 -> OverlayService.verifyOverlays((target as OverlayEventListener).service)
            2 -> (target as ContactOverlay).setLevel(0f)
            3 -> (target as ContactOverlay).setState(OverlayState.RECEIVING)
            4 -> (target as ContactOverlay).setState(OverlayState.TALKING)
            5 -> (target as ContactOverlay).setState(OverlayState.RESTING)
            6 -> (target as ContactOverlay).updateAppearance()
            else -> throw NullPointerException()
        }
    }
}
