package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.InricoButtons

/**
 * Key codes of the com.android.extKey.* and com.dfl.a9.* broadcasts: Inrico's on Inrico devices,
 * else the app's own; a down/up pair shares one code.
 */
object ExtKeyCodes {
    /** -1 for other actions. */
    @JvmStatic
    fun keyCodeFor(action: String): Int {
        val inrico = InricoButtons.getInricoKeyCode(action)
        if (inrico != -1) return inrico
        return when (action) {
            "com.dfl.a9.camdown", "com.dfl.a9.camup" -> 5010
            "com.android.extKey.voice.down", "com.android.extKey.voice.up" -> 5011
            "com.android.extKey.two.down", "com.android.extKey.two.up" -> 5012
            "com.android.extKey.three.down", "com.android.extKey.three.up" -> 5013
            else -> -1
        }
    }
}
