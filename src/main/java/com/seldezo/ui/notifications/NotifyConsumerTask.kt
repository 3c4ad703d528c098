/*
 * When run, calls onCreate on the listener's consumer if it has not been collected.
 */
package com.seldezo.ui.notifications

internal class NotifyConsumerTask(private val listener: WeakConsumerListener) : Runnable {

    override fun run() {
        val c = listener.consumerRef.get()
        c?.onCreate()
    }
}
