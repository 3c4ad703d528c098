/*
 * Schedules a runnable through the power manager's timers and dispatches it on the runner the
 * subclass supplies; stop cancels the pending timer. handle, delayMillis and tag are read and
 * written only under lock.
 */
package com.seldezo.platform.timer

import app.collections.CrashLog
import app.collections.Scheduler
import com.seldezo.client.core.Dispatcher
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.PowerManagerImpl

abstract class Timer : Scheduler {
    private val lock = Any()
    /**
     * A value of -1 means idle. Only stop clears the handle, not the firing of the callback, so a
     * fired timer counts as running until it is stopped.
     */
    var handle: Long = -1
        private set
    private var delayMillis: Long = 0
    private var tag: String? = null

    protected abstract val runner: Dispatcher

    override fun isRunning(): Boolean {
            return synchronized(lock) {
                handle != -1L
            }
        }

    override fun currentTime(): Long {
            return synchronized(lock) {
                delayMillis
            }
        }

    override fun stop() {
        synchronized(lock) {
            if (handle == -1L) {
                return
            }

            PowerManagerImpl.get().stopTimer(handle)
            handle = -1
            delayMillis = 0
        }
    }

    override fun schedule(delayMillis: Long, run: Runnable, tag: String) {
        synchronized(lock) {
            // Scheduling while a handle is held is logged and ignored instead of replacing the
            // pending timer.
            if (handle != -1L) {
                AppGlobals.getFileStore().logError("An attempt to start a running timer", null)
                CrashLog.logText("An attempt to start a running timer")
                return
            }

            this.delayMillis = delayMillis
            this.tag = tag
            this.handle = PowerManagerImpl.get().startTimer(delayMillis,
                TimerCallback(runner, this, delayMillis, tag, run), tag)
        }
    }
}
