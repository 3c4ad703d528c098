/*
 * Under the backStack lock, routes pending events as TIMEOUT, starts a 1200 ms release timer and
 * stops the button timer.
 */
package com.seldezo.platform.input

internal class TimerResetTask(private val owner: PttKeyRouter) : Runnable {
    override fun run() {
        synchronized(owner.backStack) {
            owner.routeEvents(owner.pendingEvents, InputAction.TIMEOUT)
            owner.startReleaseTimer(1200L)
            owner.pttButtonTimer.stop()
        }
    }
}
