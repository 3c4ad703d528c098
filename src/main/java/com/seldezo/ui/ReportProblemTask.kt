/*
 * Posts a UiTaskRunnable built from 17 and this task to SeldezoBase with no delay.
 */
package com.seldezo.ui

internal class ReportProblemTask(@JvmField val activity: ReportProblemActivity) : Runnable {
    override fun run() {
        val seldezoBase = SeldezoBase.get()
        seldezoBase.postRunnable(UiTaskRunnable(17, this), 0)
    }

}
