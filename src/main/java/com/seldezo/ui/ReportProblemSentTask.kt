package com.seldezo.ui

import com.seldezo.platform.AppServices

/**
 * On the main thread after the problem report went out: the progress goes, "sent" is shown and
 * the screen closes. A screen already closed is left alone.
 */
class ReportProblemSentTask(private val activity: ReportProblemActivity) : Runnable {
    override fun run() {
        if (!activity.isAlive()) return
        ReportProblemActivity.closeActivity(activity)
        Svc.showToast(AppServices.getStrings().formatName("feedback_sent"), null)
        activity.finish()
    }
}
