package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.RuggearButtons

/** Key codes of Ruggear's PTT, SOS and channel broadcasts. */
object MiscKeyCodes {
    /** -1 for other actions or other devices. */
    @JvmStatic
    fun keyCodeFor(action: String): Int = RuggearButtons.keyCodeForAction(action)
}
