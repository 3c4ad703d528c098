package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.SpectralinkButtons

/** Key codes of SOS broadcasts that name no device of their own. */
object SosKeyCodes {
    /**
     * android.intent.action.sos.down/up use the app's hardware SOS code 5001; the Apollo panic
     * and PTT actions their Spectralink codes; -1 for anything else.
     */
    @JvmStatic
    fun keyCodeFor(action: String): Int = when (action) {
        "android.intent.action.sos.down", "android.intent.action.sos.up" -> 5001
        else -> SpectralinkButtons.keyCodeForAction(action)
    }
}
