package com.seldezo.ui.endshift

import com.seldezo.client.core.UnsubscribeRequest
import com.seldezo.client.core.analytics.TriggerSource

/**
 * Marks the subscription as done, flags an error when [checker] reports one, and lets
 * [controller] check whether the shift can be ended.
 */
internal class ValidationEndShiftTask(
    private val controller: ShiftController,
    private val prerequisites: EndShiftPrerequisites,
    private val checker: UnsubscribeRequest,
    private val method: TriggerSource,
) : Runnable {
    override fun run() {
        synchronized(prerequisites) {
            // An error does not stop progress: subscribed is still set, and isComplete does not
            // look at error.
            if (checker.hasError()) {
                prerequisites.error = true
            }
            prerequisites.subscribed = true
            controller.completeShiftEnd(prerequisites, method)
        }
    }
}
