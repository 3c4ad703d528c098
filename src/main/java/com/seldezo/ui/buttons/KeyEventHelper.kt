package com.seldezo.ui.buttons

import android.content.Context
import android.content.Intent
import android.view.KeyEvent

/**
 * Tells the button broadcasts that report a key being pressed from the ones that report it being
 * released or repeated, for devices whose keys come as broadcasts.
 */
object KeyEventHelper {
    /**
     * A KeyEvent extra must be the first key-down of a press; without one, the broadcast's action
     * must not name a release (ending in "up").
     */
    @JvmStatic
    fun matchesIntent(intent: Intent, context: Context): Boolean {
        val event = intent.extras?.get(Intent.EXTRA_KEY_EVENT)
        if (event is KeyEvent) {
            return event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0
        }
        val action = intent.action ?: return false
        return !action.lowercase().endsWith("up")
    }
}
