/*
 * Asks the policy's history to clean up entries before the cutoff, passing the optional callback
 * along. That history must be non-null.
 */
package app.history

internal class TrimBeforeTask(
    val policy: HistoryRetentionPolicy,
    val cutoff: Long,
    val callback: Runnable?
) : Runnable {
    override fun run() {
        this.policy.history!!.scheduleCleanupAt(this.cutoff, this.callback)
    }
}
