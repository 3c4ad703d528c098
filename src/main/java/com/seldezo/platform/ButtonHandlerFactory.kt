package com.seldezo.platform

import android.view.KeyEvent
import com.seldezo.client.core.Analytics
import com.seldezo.platform.buttons.ButtonsManager

/**
 * Makes the handler of the device's own hardware keys: a key whose code belongs to a configured
 * hardware PTT button goes to the PTT input (which presses and releases it); other keys are left
 * to the system.
 */
object ButtonHandlerFactory {

    fun interface KeyHandler {
        fun onKeyEvent(event: KeyEvent): Boolean
    }

    @JvmStatic
    fun create(buttons: ButtonsManager): KeyHandler = KeyHandler { event ->
        if (buttons.findByCode(event.keyCode) == null) {
            false
        } else {
            Analytics.getPttInput()?.onKeyEvent(event) ?: false
        }
    }
}
