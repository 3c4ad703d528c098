package com.seldezo.platform.buttons

import android.content.Intent
import android.view.KeyEvent
import com.seldezo.pttbuttons.ButtonMap

/**
 * A [ButtonMap] over a table of actions. Press and release come from the KeyEvent extra when the
 * broadcast has one; a broadcast without it reports a single press.
 */
internal class KeyEventButtonMap(
    private val keyCodes: (String) -> Int,
    private val latchCodes: Set<Int>,
) : ButtonMap {

    override fun keyCodeFor(action: String): Int = keyCodes(action)

    override fun isLatch(keyCode: Int): Boolean = latchCodes.contains(keyCode)

    override fun isDown(action: String, intent: Intent): Boolean {
        @Suppress("DEPRECATION")
        val event = intent.extras?.get(Intent.EXTRA_KEY_EVENT)
        return if (event is KeyEvent) event.action == KeyEvent.ACTION_DOWN else true
    }
}
