package com.seldezo.ui.buttons

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import com.seldezo.ui.sublcd.SublcdHelper

/**
 * Tells the button broadcasts that report a key being pressed from the ones that report it being
 * released or repeated, for devices whose keys come as broadcasts.
 */
object KeyEventHelper {
    /**
     * A KeyEvent extra must be the first key-down of a press; without one, the broadcast's action
     * must not name a release (ending in "up"). A Telo key broadcast must name this package
     * (SublcdHelper.matchesPackage).
     */
    @JvmStatic
    fun matchesIntent(intent: Intent, context: Context): Boolean {
        if (!SublcdHelper.matchesPackage(intent, context)) return false
        val event = intent.extras?.get(Intent.EXTRA_KEY_EVENT)
        if (event is KeyEvent) {
            return event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0
        }
        val action = intent.action ?: return false
        return !action.lowercase().endsWith("up")
    }
}
