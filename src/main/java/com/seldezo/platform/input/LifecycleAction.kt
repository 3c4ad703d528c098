/*
 * Calls one of two ButtonListener lifecycle methods, chosen by a kind fixed at construction.
 */
package com.seldezo.platform.input

/**
 * A button listener action that calls either onReset or onRelease.
 */
internal class LifecycleAction(
    private val kind: Int
) : (ButtonListener) -> Unit {
    override fun invoke(listener: ButtonListener) {
        // Kinds 0 and 1 both call onReset, and 2 and 3 call onRelease. So clearAction behaves like
        // resetAction, and stopAction like closeAction; any other kind throws.
        when (kind) {
            0, 1 -> listener.onReset()
            2, 3 -> listener.onRelease()
            else -> throw NullPointerException()
        }
    }

    companion object {
        val clearAction = LifecycleAction(0)
        val resetAction = LifecycleAction(1)
        val stopAction = LifecycleAction(2)
        val closeAction = LifecycleAction(3)
    }
}
