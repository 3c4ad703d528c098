/*
 * Stops the history store of the trim task's policy. That history must be non-null when this runs.
 */
package app.history

internal class StopTask(private val parent: TrimHistoryTask) : Runnable {
    override fun run() {
        parent.policy.history!!.stop()
    }
}
