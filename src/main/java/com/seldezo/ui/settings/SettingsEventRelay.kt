/*
 * Adapts a ConnectionState to UiEventListener: onEvent forwards event types 127, 100, 43, 24 and
 * 41 to the matching onEventCode method and drops any other type, while onRefresh and
 * onAppInitialized pass straight through.
 */
package com.seldezo.ui.settings

import com.seldezo.client.core.events.Event
import com.seldezo.ui.UiEventListener

class SettingsEventRelay internal constructor(
    private val events: ConnectionState): UiEventListener
{
    override fun onEvent(event: Event)
    {
        when (event.type)
        {
            127 -> events.onEventCode127()
            100 -> events.onEventCode100()
            43 -> events.onEventCode43()
            24 -> events.onEventCode24()
            41 -> events.onEventCode41()
            else -> {}
        }
    }

    override fun onRefresh()
    {
        events.onRefresh()
    }

    override fun onAppInitialized()
    {
        events.onAppInitialized()
    }
}
