package com.seldezo.ui.shareddevicesplugin

import com.seldezo.client.core.analytics.TriggerSource

/**
 * Reacts to the events that end a shift: a session event, or a trigger such as the charger being
 * plugged in.
 */
interface ShiftEventHandler {
    fun handleShiftEvent()

    fun handleTrigger(source: TriggerSource)
}
