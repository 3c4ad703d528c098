package com.seldezo.client.core

import android.os.SystemClock
import app.shared.wake.WakeEvent
import app.shared.wake.WakeListener
import com.seldezo.platform.AppServices

/**
 * A periodic wake that keeps the client's connection alive while the screen is off: each time
 * the wake manager fires it, the client renews its connection (keepAlive) and the listener hears
 * of the wake. release lets the listener go once the task is cancelled.
 */
class WakeTask(interval: Long, listener: WakeListener) {
    @Volatile
    private var interval: Long = interval

    @Volatile
    private var listener: WakeListener? = listener

    /** Milliseconds between wakes. */
    fun getInterval(): Long = interval

    /** A new interval takes effect when the wake manager reschedules the task. */
    fun setInterval(value: Long) {
        interval = value
    }

    /** Runs on each wake. */
    fun run() {
        val client = AppServices.getClient()
        client?.post { client.keepAlive() }
        listener?.onAudioEvent(WakeEvent(interval, SystemClock.elapsedRealtime()))
    }

    companion object {
        @JvmStatic
        fun release(task: WakeTask) {
            task.listener = null
        }
    }
}
