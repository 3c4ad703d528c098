/*
 * Adapts one key event into a call on an InputListener and returns the listener's Boolean answer.
 */
package com.seldezo.platform.input

import android.view.KeyEvent
import com.seldezo.client.core.PttButton

/**
 * An input listener event for on-button-press and on-button-release events.
 */
internal class KeyEventAction(
    private val kind: Int,
    private val button: PttButton,
    private val event: KeyEvent
) : (InputListener) -> Boolean {
    override fun invoke(listener: InputListener): Boolean {
        // Kind 0 calls onButtonPress and 1 calls onButtonRelease, both with 0 as the third
        // argument; any other kind throws NullPointerException.
        return when (kind) {
            0 -> listener.onButtonPress(button, event, 0)
            1 -> listener.onButtonRelease(button, event, 0)
            else -> throw NullPointerException()
        }
    }
}
