package com.seldezo.ui.notifications.alerts

import com.seldezo.ui.notifications.NotificationItem

/**
 * A repeating alert scheduler.
 */
abstract class AlertManager {
    /**
     * One timer per type and channel pair; all ids scheduled with the same pair share its repeat
     * schedule.
     */
    private val timers = hashMapOf<TimerKey, AlertTimer>()

    /**
     * Fetches the number of alerts that must be played for the specified [type].
     * If [channel] is true, the notification is from a channel.
     */
    protected abstract fun getRepeatCount(type: Int, channel: Boolean): Int

    /**
     * Fetches the timeout in milliseconds between repeated alerts for the specified [type].
     * If [channel] is true, the notification is from a channel.
     */
    protected abstract fun getIntervalMillis(type: Int, channel: Boolean): Long

    /**
     * Updates the repeat count and interval of all active timers.
     */
    fun refreshAll() {
        // Applies current settings to the counters and interval of timers already running.
        timers.toMap().forEach {
            val key = it.key
            it.value.update(getRepeatCount(key.type, key.channel), getIntervalMillis(key.type, key.channel))
        }
    }

    /**
     * Schedules playback for a repeating series of general notifications.
     */
    fun schedule(id: String, item: NotificationItem, channel: Boolean) {
        val repeat = getRepeatCount(item.type, channel)
        // A count below 1 means the type never sounds, so no alert and no timer.
        if (repeat < 1) {
            // Skip notifications that are set to never sound.
            return
        }
        // A single alert is played but the id is never registered, so cancel has nothing to stop
        // for it.
        if (repeat == 1) {
            // Play a single alert immediately without queuing a timer.
            playAlert(item, channel)
            return
        }
        // An existing timer is reused as is; the new id gets that timer's current repeat count,
        // not the value just read.
        val index = TimerKey(item.type, channel)
        var timer = timers[index]
        if (timer == null) {
            val interval = getIntervalMillis(item.type, channel)
            timer = object : AlertTimer(repeat, interval) {
                override fun onAlert() {
                    playAlert(item, channel)
                }

                // Dropping the finished timer lets the next schedule for this key build a new one
                // with fresh settings.
                override fun onEmpty() {
                    timers.remove(index)
                }
            }
            timers[index] = timer
        }
        timer.register(id)
    }

    /**
     * Stops playback for the specified [id].
     */
    fun cancel(id: String) {
        // Timers are gathered first because unregister can call onEmpty, which removes entries
        // from the map being iterated.
        var oldTimers: ArrayList<AlertTimer>? = null
        for (timer in timers.values) {
            if (timer.contains(id)) {
                if (oldTimers == null) {
                    oldTimers = arrayListOf()
                }
                oldTimers.add(timer)
            }
        }
        if (oldTimers != null) {
            for (timer in oldTimers) {
                timer.unregister(id)
            }
        }
    }

    /**
     * Plays a single alert for [item].
     */
    protected abstract fun playAlert(item: NotificationItem, channel: Boolean)
}
