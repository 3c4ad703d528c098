package com.seldezo.platform

import app.collections.LongValue
import app.collections.ProgressCallback

/**
 * A task that reports a finished timer.
 */
class CountedTimerDoneTask(name: String?, counter: LongValue, private val delay: Long, private val timer: ProgressCallback?) : CountedAsyncTask("timer done - " + name, counter) {

    // Invokes the timer callback
    override fun runTask() {
        // Reports the delay through onUpdate; with a null timer only the counting and wake lock
        // handling happen.
        var callback = timer
        if (callback != null) {
            callback.onUpdate(delay)
        }
    }
}
