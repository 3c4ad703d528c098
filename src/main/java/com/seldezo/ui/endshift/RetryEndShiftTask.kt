/*
 * Wraps one forwarding of a stored state so it can run as a Runnable.
 */
package com.seldezo.ui.endshift

/**
 * Passes [state] on to [controller] again.
 */
internal class RetryEndShiftTask(
    private val controller: ShiftController,
    private val state: EndShiftState,
    private val force: Boolean,
) : Runnable {
    override fun run() {
        // The second argument is always false here, while force keeps its constructed value.
        controller.forwardAction(state, false, force)
    }
}
