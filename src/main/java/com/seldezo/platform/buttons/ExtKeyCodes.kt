package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.InricoButtons

/** Key codes of the com.android.extKey.* and com.dfl.a9.* broadcasts (Inrico devices). */
object ExtKeyCodes {
    /** -1 for other actions or other devices. */
    @JvmStatic
    fun keyCodeFor(action: String): Int = InricoButtons.getInricoKeyCode(action)
}
