package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.RuggearButtons
import com.seldezo.pttbuttons.ButtonMap

/**
 * The buttons PttButtonReceiver maps after the device-specific stages: Ruggear's SOS key, which
 * latches.
 */
object AltButtonMap {
    private const val RUGGEAR_SOS_ACTION = "com.ruggear.intent.action.SOS"

    @JvmField
    val buttons: ButtonMap = KeyEventButtonMap(
        { action -> if (action == RUGGEAR_SOS_ACTION) RuggearButtons.keyCodeForAction(action) else -1 },
        setOf(RuggearButtons.keyCodeForAction(RUGGEAR_SOS_ACTION)),
    )
}
