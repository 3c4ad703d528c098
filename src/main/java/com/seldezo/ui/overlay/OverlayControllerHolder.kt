package com.seldezo.ui.overlay

/**
 * Where the screens get the one overlay handler.
 */
class OverlayControllerHolder private constructor() {
    companion object {
        fun get(): OverlayHandler = OverlayControllers.getController()

        fun getController(): OverlayHandler = OverlayControllers.getController()
    }
}
