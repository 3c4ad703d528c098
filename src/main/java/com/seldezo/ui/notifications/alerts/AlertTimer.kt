/*
 * Plays one alert repeatedly on a UI timer for a set of ids, each with its own AlertCounter of
 * remaining repeats. register plays the alert at once and starts the timer when none is running.
 * Each tick from AlertTimerTask plays again, counts a repeat for every id, then drops the ids that
 * are done. When no ids remain, the timer stops and onEmpty runs. update applies a new repeat
 * limit and interval to the live counters.
 */
package com.seldezo.ui.notifications.alerts

import com.seldezo.platform.TimeUtils
import com.seldezo.platform.timer.Timer
import com.seldezo.platform.timer.UiTimer

abstract class AlertTimer(initialRepeat: Int, initialTimeout: Long) {
    private var repeat = initialRepeat
    private var timeout = initialTimeout
    private var lastExecutionTime = 0L
    private val counters = hashMapOf<String, AlertCounter>()

    private var timer: Timer? = null

    /**
     * Plays the alert repeated by this timer.
     */
    protected abstract fun onAlert()

    /**
     * Called when no registered ids are left.
     */
    protected abstract fun onEmpty()

    fun register(id: String) {
        // Registering an existing id again replaces its counter and restarts its count. A new id
        // that joins a running timer waits for the next tick.
        counters[id] = AlertCounter(repeat)
        if (timer == null) {
            incrementCounters()
            startTimer(timeout)
        }
    }

    fun contains(id: String): Boolean {
        return counters.containsKey(id)
    }

    fun unregister(id: String) {
        counters.remove(id)
        removeDoneCounters()
    }

    private fun incrementCounters() {
        lastExecutionTime = TimeUtils.getElapsedMillis()
        for (counter in counters.values) {
            counter.recordRepeat()
        }
        onAlert()
    }

    private fun removeDoneCounters(): Boolean {
        val iter = counters.keys.iterator()
        while (iter.hasNext()) {
            val counter = counters[iter.next()]
            if (counter != null && counter.isDone != true) {
                continue
            }
            iter.remove()
        }
        if (counters.isEmpty()) {
            stopTimer()
            onEmpty()
            return false
        }
        return true
    }

    private fun startTimer(ms: Long) {
        val timer = UiTimer()
        this.timer = timer
        timer.schedule(ms, AlertTimerTask(this), "repeating alert")
    }

    private fun stopTimer() {
        this.timer?.stop()
        this.timer = null
    }

    fun update(repeat: Int, timeout: Long) {
        val oldTimeout = this.timeout
        this.repeat = repeat
        this.timeout = timeout
        for (counter in counters.values) {
            counter.adjustLimit(repeat)
        }
        if (removeDoneCounters() != true) {
            return
        }
        if (this.timeout != oldTimeout) {
            stopTimer()
            // The new delay is measured from the last alert: an alert played at 10,000 ms, a new
            // timeout of 3,000 and a current time of 11,000 give 2,000 ms.
            startTimer(lastExecutionTime + this.timeout - TimeUtils.getElapsedMillis())
        }
    }

    companion object {
        fun tick(timer: AlertTimer) {
            timer.incrementCounters()
            if (timer.removeDoneCounters() != true) {
                return
            }
            // The timer is restarted only when its current period differs from timeout.
            if (timer.timeout != timer.timer?.currentTime()) {
                timer.stopTimer()
                timer.startTimer(timer.timeout)
            }
        }
    }
}
