/*
 * Recognises Ruggear keys only when the lowercased manufacturer is ruggear or droi; on any other
 * device every method returns false or -1. keyCodeForAction maps broadcast actions to key codes,
 * and the SOS and channel checks compare a button's keyCode with codes from that same table.
 */
package com.seldezo.platform.ptt

import com.seldezo.platform.SystemInformation

object RuggearButtons {
    /**
     * Evaluated on each access, so the manufacturer is read again on every call.
     */
    private val isRuggear
        get() : Boolean {
            val manufacturer = SystemInformation.getManufacturer()
            val s = manufacturer.lowercase()
            if (s == "ruggear" || s == "droi") {
                return true
            }
            return false
        }

    fun isSosButton(button: HardwarePttButton): Boolean {
        if (!isRuggear) {
            return false
        }
        return button.keyCode == 1079
    }

    fun isChannelPrevButton(button: HardwarePttButton): Boolean {
        if (!isRuggear) {
            return false
        }
        return button.keyCode == 177
    }

    fun isChannelNextButton(button: HardwarePttButton): Boolean {
        if (!isRuggear) {
            return false
        }
        return button.keyCode == 178
    }

    fun keyCodeForAction(actionName: String?): Int {
        if (!isRuggear) {
            return -1
        }
        // A null action falls through to -1.
        if (actionName != null) {
            when (actionName) {
                "com.ruggear.intent.action.SOS" -> {
                    return 1079
                }

                "android.intent.action.PTT.down" -> {
                    return 1078
                }

                "android.intent.action.PTT.up" -> {
                    return 1078
                }

                "com.ruggear.intent.action.PTT.CHANNEL.next" -> {
                    return 178//0xb2
                }

                "com.ruggear.intent.action.PTT.CHANNEL.prev" -> {
                    return 177//0xb1
                }
            }
        }
        return -1
    }
}
