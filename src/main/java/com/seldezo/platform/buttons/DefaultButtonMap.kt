package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.SpectralinkButtons
import com.seldezo.pttbuttons.ButtonMap

/**
 * The buttons PttButtonReceiver maps first: the Apollo (Spectralink) PTT key, held to talk, and
 * its panic key, which latches.
 */
object DefaultButtonMap {
    private const val APOLLO_PANIC_KEY = 902

    @JvmField
    val buttons: ButtonMap = KeyEventButtonMap({ action -> SpectralinkButtons.keyCodeForAction(action) }, setOf(APOLLO_PANIC_KEY))
}
