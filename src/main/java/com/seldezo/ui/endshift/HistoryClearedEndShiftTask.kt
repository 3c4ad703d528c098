package com.seldezo.ui.endshift

import com.seldezo.client.core.analytics.TriggerSource

/**
 * Marks the history as cleared and lets [controller] check whether the shift can be ended.
 */
internal class HistoryClearedEndShiftTask(
    private val controller: ShiftController,
    private val prerequisites: EndShiftPrerequisites,
    private val method: TriggerSource,
) : Runnable {
    override fun run() {
        // The flag update and the completion check share one lock, so two tasks finishing together
        // cannot both miss completion.
        synchronized(prerequisites) {
            prerequisites.historyCleared = true
            controller.completeShiftEnd(prerequisites, method)
        }
    }
}
