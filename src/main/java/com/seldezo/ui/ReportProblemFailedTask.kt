package com.seldezo.ui

import com.seldezo.platform.AppServices

/**
 * On the main thread after the problem report could not be sent: the progress goes and "not
 * sent" is shown; the text stays for another try.
 */
class ReportProblemFailedTask(private val activity: ReportProblemActivity) : Runnable {
    override fun run() {
        if (!activity.isAlive()) return
        ReportProblemActivity.closeActivity(activity)
        activity.showToast(AppServices.getStrings().formatName("feedback_not_sent"))
    }
}
