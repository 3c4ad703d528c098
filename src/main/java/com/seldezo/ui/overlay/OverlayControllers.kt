/*
 * Holds a single DefaultOverlayHandler, built with a DefaultOverlayEnvironment on the first
 * getController call and returned by every later call.
 */
package com.seldezo.ui.overlay

class OverlayControllers {

    companion object {

        private val controller = lazy {
            DefaultOverlayHandler(
                DefaultOverlayEnvironment()
            )
        }

        fun getController(): OverlayHandler = controller.value
    }
}
