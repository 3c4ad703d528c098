package com.seldezo.ui.endshift

import com.seldezo.client.core.events.CallbackEvent
import com.seldezo.client.core.events.Event

/**
 * On a disconnected or error state, runs the event's callback and passes the details of its
 * source to the settings store.
 */
internal class StateChangeHandler(
    private val controller: ShiftController,
    private val connection: Event,
) : (EndShiftState) -> Unit {
    override fun invoke(state: EndShiftState) {
        // Other states are ignored. The callback runs before the source is saved, and both steps
        // are skipped unless connection is a CallbackEvent.
        if (state == DisconnectedState || state is ErrorState) {
            (connection as? CallbackEvent)?.callback?.run()
            (connection as? CallbackEvent)?.source?.run {
                controller.environment.settingsStore.applyAccountState(
                    account,
                    contact,
                    status,
                )
            }
        }
    }
}
