/*
 * Runs the wrapped callback only when the firing id equals the timer's current handle, so firings
 * for a handle the timer has since dropped or replaced are ignored.
 */
package com.seldezo.platform.timer

import app.collections.ProcessTimerTask
import com.seldezo.client.core.Dispatcher

class TimerCallback(runner: Dispatcher,
                    val timer: Timer,
                    delayMillis: Long,
                    val tag: String,
                    val callback: Runnable) : ProcessTimerTask(runner) {
    override fun onTimer(id: Long) {
        if (id == timer.handle) {
            callback.run()
        }
    }
}
