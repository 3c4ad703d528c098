package com.seldezo.ui.endshift

import app.chatitems.HistoryStore
import com.seldezo.client.core.analytics.TriggerSource

/**
 * Flushes [gate], then marks the recents as cleared and lets [controller] check whether the
 * shift can be ended.
 */
internal class SubscribeAndEndShiftTask(
    private val gate: HistoryStore,
    private val controller: ShiftController,
    private val prerequisites: EndShiftPrerequisites,
    private val method: TriggerSource,
) : Runnable {
    override fun run() {
        // The flush runs before the lock is taken, so the other end-shift tasks are not held up
        // while it runs.
        gate.flush()
        synchronized(prerequisites) {
            prerequisites.recentsCleared = true
            controller.completeShiftEnd(prerequisites, method)
        }
    }
}
