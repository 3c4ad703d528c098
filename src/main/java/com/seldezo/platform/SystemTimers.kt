package com.seldezo.platform

import app.collections.ProgressCallback
import com.seldezo.core.timer.TimerListener
import com.seldezo.platform.threads.WorkerQueue

/**
 * Timers that call a [TimerListener] with their id (over [PowerManagerImpl]'s timers), and the
 * queue audio-related work runs on.
 */
class SystemTimers private constructor() {
    private val audioQueue = WorkerQueue("audio events")

    /**
     * Calls listener.onTimer(id) after delay ms; with a period, also every period ms until then.
     * Returns the timer id.
     */
    fun schedule(delay: Long, period: Long, listener: TimerListener, name: String): Long {
        val callback = object : ProgressCallback {
            override fun onProgress(id: Long) {
                listener.onTimer(id)
            }

            override fun onUpdate(id: Long) {
                listener.onTimer(id)
            }
        }
        return PowerManagerImpl.getInstance().startTimer(delay, period, callback, name)
    }

    /** Calls listener.onTimer(id) every delay ms until the timer is cancelled. */
    fun runOnce(delay: Long, listener: TimerListener?, name: String): Long {
        if (listener == null) return -1
        return schedule(0, delay, listener, name)
    }

    fun cancel(id: Long) {
        PowerManagerImpl.getInstance().cancel(id)
    }

    /** The queue call start and end events of the audio are handled on. */
    fun getAudioQueue(): WorkerQueue = audioQueue

    companion object {
        private val instance = SystemTimers()

        @JvmStatic
        fun getInstance(): SystemTimers = instance
    }
}
