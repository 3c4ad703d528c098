/*
 * Base for background tasks that keep a shared LongValue count of tasks started but not yet
 * finished. Each task holds a PowerManagerImpl acquisition keyed by its thread name. start
 * acquires and increments the count only when the start succeeds. execute runs runTask, logs any
 * throwable, then decrements and releases, so each successful start is balanced.
 */
package com.seldezo.platform

import app.collections.BackgroundTask
import app.collections.CrashLog
import app.collections.LongValue

abstract class CountedAsyncTask(name: String?, private val counter: LongValue) : BackgroundTask(name) {

    /**
     * A task implementation.
     */
    protected abstract fun runTask()

    // Updates the counter
    protected override fun execute() {
        var error: Throwable? = null
        try {
            runTask()

        } catch (t: Throwable) {
            error = t

        }

        if (error != null) {
            var message: String? = "Failed to run async task [" + toString() + "]\n" + DeviceInfo.getStackTrace()
            AppGlobals.getFileStore().logError(message, error)
            CrashLog.logException(error)
        }

        // Locked because all tasks built with the same LongValue update it concurrently.
        synchronized(counter) { counter.setValue(counter.getValue() - 1L) }

        PowerManagerImpl.getInstance().release(getThreadName())
    }

    // Updates the counter
    override fun start(): Boolean {
        PowerManagerImpl.getInstance().acquire(getThreadName())
        var success = super.start()

        if (success) {
            synchronized(counter) { counter.setValue(counter.getValue() + 1L) }

        } else {
            // A failed start never reaches execute, so the acquisition is released here.
            PowerManagerImpl.getInstance().release(getThreadName())

        }
        return success
    }
}
