package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.RuggearButtons

/**
 * Key codes of Ruggear's PTT, SOS and channel broadcasts, and the app's own codes of the PTT
 * broadcasts that no device table names (Sonim, Runbo, the app's toggle); a down/up pair shares
 * one code.
 */
object MiscKeyCodes {
    /** -1 for other actions. */
    @JvmStatic
    fun keyCodeFor(action: String): Int {
        val ruggear = RuggearButtons.keyCodeForAction(action)
        if (ruggear != -1) return ruggear
        return when (action) {
            "com.seldezo.ptt.toggle" -> 5007
            "com.sonim.intent.action.PTT_KEY_DOWN", "com.sonim.intent.action.PTT_KEY_UP" -> 5008
            "com.runbo.ptt.key.down", "com.runbo.ptt.key.up" -> 5009
            else -> -1
        }
    }
}
