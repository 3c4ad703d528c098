/*
 * Timer callback that runs a retention check each time the scheduled timer fires.
 */
package app.history

import app.collections.ProgressCallback

internal class RetentionCheckTask(private val policy: HistoryRetentionPolicy) : ProgressCallback {
    override fun onUpdate(timerId: Long) {
        policy.enforceRetention()
    }
}
