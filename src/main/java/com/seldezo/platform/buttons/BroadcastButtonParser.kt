package com.seldezo.platform.buttons

import android.content.Intent
import com.seldezo.client.core.ButtonManager
import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.ptt.HoneywellPttReceiver

/** Button events that devices report as a state broadcast (Honeywell's AUDIO_PTT_STATE_CHANGE). */
object BroadcastButtonParser {
    /** The event the broadcast reports, or null when it is not one of these. */
    @JvmStatic
    fun parse(intent: Intent, buttons: ButtonManager): ButtonEvent? = HoneywellPttReceiver.toHoneywellEvent(intent, buttons)
}
