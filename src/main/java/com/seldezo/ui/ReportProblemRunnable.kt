/*
 * Posts a task with zero delay that clears the activity's progress handle.
 */
package com.seldezo.ui

internal class ReportProblemRunnable(@JvmField val activity: ReportProblemActivity) : Runnable {
    override fun run() {
        SeldezoBase.get().postRunnable({ activity.getProgressHandle().clear() }, 0)
    }
}
