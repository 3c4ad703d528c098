/*
 * Under the router's backStack lock, an empty stack or a released last event restarts the release
 * timer with delayMs. Otherwise the remaining events are routed, the stack is cleared and the
 * timer is stopped.
 */
package com.seldezo.platform.input

internal class QueueFlushTask(private val owner: PttKeyRouter, private val delayMs: Long) : Runnable {
    override fun run() {
        synchronized(owner.backStack) {
            if (owner.backStack.size == 0 || owner.backStack.last().repeatCount == 0) {
                owner.pttReleaseTimer.stop()
                owner.startReleaseTimer(delayMs)
            } else {
                owner.routeRemaining(owner.backStack)
                owner.backStack.clear()
                owner.pttReleaseTimer.stop()
            }
        }
    }
}
