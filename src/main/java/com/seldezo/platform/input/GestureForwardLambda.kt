/*
 * Function object passing its stored event to an InputListener's onButtonEvent.
 */
package com.seldezo.platform.input

internal class GestureForwardLambda(private val event: ButtonEvent) : (InputListener) -> Unit {
    override fun invoke(listener: InputListener) {
        listener.onButtonEvent(event)
    }
}
