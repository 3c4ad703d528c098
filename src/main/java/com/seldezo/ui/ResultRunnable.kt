/*
 * A result callback for sendFeedback. Running it posts a failure task or a sent task for the
 * activity onto the UI runner, chosen by resultMethod; any other value throws.
 */
package com.seldezo.ui

import com.seldezo.platform.AppServices

class ResultRunnable(val resultMethod: Int, val activity: ReportProblemActivity) : Runnable {
    override fun run() {
        when(resultMethod) {
            M_SHOW_ERROR -> AppServices.getUiRunner().post(ReportProblemFailedTask(activity))
            M_CLOSE_ACTIVITY -> AppServices.getUiRunner().post(ReportProblemSentTask(activity))
            else -> throw NullPointerException()
        }
    }

    companion object {
        const val M_CLOSE_ACTIVITY = 0
        const val M_SHOW_ERROR = 1
    }
}
