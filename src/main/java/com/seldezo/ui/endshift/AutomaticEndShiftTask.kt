package com.seldezo.ui.endshift

import com.seldezo.client.core.analytics.TriggerSource

/**
 * Reports an automatically triggered end of shift.
 */
internal class AutomaticEndShiftTask(private val controller: ShiftController) : Runnable {
    override fun run() {
        // Always reports AUTOMATIC and hands the outcome to the controller's own resultCallback.
        controller.reportAnalytics(TriggerSource.AUTOMATIC, controller.resultCallback)
    }
}
