package com.seldezo.ui.shareddevicesplugin

/**
 * A button that acts while it is held: one action when pressed, one when released.
 */
interface TrackingButton {
    fun touchDownAction(): () -> Unit

    fun touchUpAction(): () -> Unit
}
