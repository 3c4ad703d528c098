package com.seldezo.ui.shareddevicesplugin

import com.seldezo.client.core.analytics.TriggerSource
import com.seldezo.client.core.events.Event
import com.seldezo.ui.endshift.DefaultEndShiftManager

// event callbacks for the shift handlers, picked by kind
class ShiftStateLambda(val kind: Int, val target: Any) : (Event) -> Unit {
    /**
     * The target type depends on kind: a handler for 0 and 1, a watcher for 2. Kind 0 acts only on
     * event types 54 and 142 while no shift is running (DefaultEndShiftManager not ready to end).
     */
    override fun invoke(event: Event) {
        when (kind) {
            0 -> {
                val type = event.type
                if ((type == 54 || type == 142) && !DefaultEndShiftManager.isReadyToEnd) {
                    (target as ShiftEventHandler).handleShiftEvent()
                }
            }
            1 -> (target as ShiftEventHandler).handleTrigger(TriggerSource.CHARGE)
            2 -> (target as ShiftEventWatcher).refresh()
            else -> throw NullPointerException()
        }
    }
}
