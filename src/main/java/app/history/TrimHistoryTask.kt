/*
 * Requests cleanup with -1 hours, passing a StopTask. Does nothing when history is null.
 */
package app.history

internal class TrimHistoryTask(val policy: HistoryRetentionPolicy) : Runnable {
    override fun run() {
        val h = this.policy.history
        h?.scheduleCleanupHours(-1, StopTask(this))
    }
}
