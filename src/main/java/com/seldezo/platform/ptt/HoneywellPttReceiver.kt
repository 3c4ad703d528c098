/*
 * Turns a Honeywell PTT state broadcast into a ButtonEvent: audioPTTState 0 becomes a release and
 * 1 a press. Any other action, a missing extra (read as -1) or any other value yields null.
 */
package com.seldezo.platform.ptt

import android.content.Intent
import com.seldezo.client.core.ButtonManager
import com.seldezo.client.core.ButtonMode
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.input.PressType

class HoneywellPttReceiver {
    companion object {
        fun toHoneywellEvent(intent: Intent, buttons: ButtonManager): ButtonEvent? {
            if (intent.action != "com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE") {
                return null
            }

            return when (intent.getIntExtra("audioPTTState", -1)) {
                0 -> ButtonEvent(getHoneywellButton(buttons), PressType.RELEASED)
                1 -> ButtonEvent(getHoneywellButton(buttons), PressType.PRESSED)
                else -> null
            }
        }

        private fun getHoneywellButton(buttons: ButtonManager): HardwarePttButton {
            // Uses the registered hardware button with key 675 if there is one; otherwise builds a
            // new hold-to-talk button named 675 with a fresh random UUID on every call.
            return buttons.findHardwareButtonByKey(675)
                ?: HardwarePttButton(java.util.UUID.randomUUID().toString(), 675.toString(), ButtonMode.HOLD_TO_TALK, true)
        }
    }
}
