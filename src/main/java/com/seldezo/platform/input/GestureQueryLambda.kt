/*
 * Function object returning whether a ButtonListener handles the gesture's button.
 */
package com.seldezo.platform.input

internal class GestureQueryLambda(private val gesture: ButtonEvent) : (ButtonListener) -> Boolean {
    override fun invoke(listener: ButtonListener): Boolean {
        return listener.handleButton(gesture.button)
    }
}
