package com.seldezo.platform

import app.collections.LongValue
import app.collections.ProgressCallback

/**
 * A task that reports a timer tick.
 */
class CountedTimerTickTask(name: String?, counter: LongValue, private val delay: Long, private val timer: ProgressCallback?) : CountedAsyncTask("timer tick - " + name, counter) {

    // Invokes the timer callback
    override fun runTask() {
        // Reports the delay through onProgress, unlike the done task's onUpdate; a null timer does
        // nothing.
        var callback = timer
        if (callback != null) {
            callback.onProgress(delay)
        }
    }
}
