/*
 * Runnable given to the timer; each run performs one AlertTimer.tick.
 */
package com.seldezo.ui.notifications.alerts

internal class AlertTimerTask(timer: AlertTimer) : Runnable {
    val timer = timer

    override fun run() {
        AlertTimer.tick(timer)
    }
}
