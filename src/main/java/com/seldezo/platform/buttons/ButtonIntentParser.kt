package com.seldezo.platform.buttons

import android.content.Intent
import com.seldezo.client.core.ButtonManager
import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.input.PressType

/**
 * Button events that carry the key code in the intent: Samsung Knox hard-key reports
 * (extras KEY_CODE and KEY_REPORT_TYPE, 1 = pressed, 2 = released).
 */
object ButtonIntentParser {
    private const val KNOX_HARD_KEY_REPORT = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT"
    private const val KNOX_EXTRA_KEY_CODE = "com.samsung.android.knox.intent.extra.KEY_CODE"
    private const val KNOX_EXTRA_REPORT_TYPE = "com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE"
    private const val KNOX_KEY_PRESSED = 1
    private const val KNOX_KEY_RELEASED = 2

    /** The event the intent reports, or null when it is not one of these or lacks its extras. */
    @JvmStatic
    fun parse(intent: Intent, buttons: ButtonManager): ButtonEvent? {
        if (intent.action != KNOX_HARD_KEY_REPORT) {
            return null
        }
        val keyCode = intent.getIntExtra(KNOX_EXTRA_KEY_CODE, -1)
        if (keyCode == -1) {
            return null
        }
        return when (intent.getIntExtra(KNOX_EXTRA_REPORT_TYPE, -1)) {
            KNOX_KEY_PRESSED -> ButtonEvent(keyCode, PressType.PRESSED)
            KNOX_KEY_RELEASED -> ButtonEvent(keyCode, PressType.RELEASED)
            else -> null
        }
    }
}
