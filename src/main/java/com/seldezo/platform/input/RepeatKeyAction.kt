/*
 * Forwards a button press or release, with no KeyEvent and with the stored repeat value, to an
 * InputListener.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton

/**
 * An input listener event for on-button-press and on-button-release events.
 */
internal class RepeatKeyAction(
    private val kind: Int,
    private val repeat: Int,
    private val button: PttButton
) : (InputListener) -> Unit {
    override fun invoke(listener: InputListener) {
        // Kind 0 presses and kind 1 releases; any other kind throws NullPointerException.
        when (kind) {
            0 -> listener.onButtonPress(button, null, repeat)
            1 -> listener.onButtonRelease(button, null, repeat)
            else -> throw NullPointerException()
        }
    }
}
