package com.seldezo.ui.overlay

import com.seldezo.client.core.events.Event
import com.seldezo.ui.UiEventListener

/**
 * The listeners the overlay service registers.
 */
object ListOverlay {
    /**
     * Hears of changes the overlays show: the list of overlays, audio levels and channel status.
     * Each callback does nothing unless overridden.
     */
    abstract class OverlayStateListener {
        open fun onStop() {}

        open fun onUpdate() {}

        open fun onDecoderLevelChanged() {}

        open fun onRecorderLevelChange() {}

        open fun onChannelStatus(channelName: String, state: String) {}

        open fun onResume() {}
    }

    /**
     * Hears when a contact's audio starts (110), ends (111) and when the session is torn down (21),
     * with the contact id the event carries.
     */
    abstract class PttCallbacker : UiEventListener {
        abstract fun onMicRequest(contactId: String)

        abstract fun onMicComplete(contactId: String)

        abstract fun onMicTeardown(contactId: String)

        override fun onEvent(event: Event) {
            val contactId = event.payload as? String ?: ""
            when (event.type) {
                110 -> onMicRequest(contactId)
                111 -> onMicComplete(contactId)
                21 -> onMicTeardown(contactId)
            }
        }
    }
}
