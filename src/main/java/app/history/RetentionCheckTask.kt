package app.history

import app.collections.ProgressCallback as TimerCallback

internal class RetentionCheckTask(private val policy: HistoryRetentionPolicy) : TimerCallback {
    /**
     * Each timer tick re-checks retention against the current configured hours.
     */
    override fun onUpdate(time: Long) {
        policy.enforceRetention()
    }
}
