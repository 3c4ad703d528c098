/*
 * Function object that hands its stored button to a ButtonListener's handleButton.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton

internal class ButtonForwardLambda(private val button: PttButton) : (ButtonListener) -> Unit {
    override fun invoke(listener: ButtonListener) {
        listener.handleButton(button)
    }
}
