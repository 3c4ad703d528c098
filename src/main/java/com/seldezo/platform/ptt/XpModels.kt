/*
 * Picks a key code from the device model: XP6700 and XP5800 have their own codes, and every other
 * model, unknown ones included, gets 284.
 */
package com.seldezo.platform.ptt

import com.seldezo.platform.SystemInformation

object XpModels {
    fun getModelKeyCode(): Int {
        when (SystemInformation.getModel()) {
            "XP6700" -> {
                return 224//0xe0
            }

            "XP5800" -> {
                return 285//0x11d
            }

            else -> {
                return 284//0x11c
            }
        }
    }
}
