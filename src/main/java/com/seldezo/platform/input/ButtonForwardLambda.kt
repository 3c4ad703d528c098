package com.seldezo.platform.input

import com.seldezo.client.core.Button2

/**
 * Forwards the same button to whichever listener it is applied to.
 */
internal class ButtonForwardLambda(private val button: Button2) : (ButtonListener) -> Unit {
    override fun invoke(listener: ButtonListener) {
        listener.handleButton(button)
    }
}
