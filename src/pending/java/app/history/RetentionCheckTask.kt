package app.history

import app.collections.TimerCallback

internal class RetentionCheckTask(private val policy: HistoryRetentionPolicy) : TimerCallback {
    /**
     * Each timer tick re-checks retention against the current configured hours.
     */
    override fun onUpdate(time: Long) {
        policy.enforceRetention()
    }
}
