/*
 * Forwards UI lifecycle events and notification-mode changes to a Callbacks consumer that it holds
 * only weakly, and does nothing once the consumer is gone. A mode change is not delivered
 * directly: it is posted to the UI runner as a NotifyConsumerTask, which calls the consumer's
 * onCreate.
 */
package com.seldezo.ui.notifications

import com.seldezo.client.core.Callbacks
import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.events.Event
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.UiEventListener
import java.lang.ref.WeakReference

class WeakConsumerListener(config: SettingsProvider, consumer: Callbacks): UiEventListener, ConfigObserver {
    // Held weakly so that this listener does not keep the consumer alive.
    internal val consumerRef = WeakReference(consumer)

    init {
        config.notificationMode.addObserver(this)
    }

    override fun onEvent(event: Event) {
        when (event.type) {
            7 -> consumerRef.get()?.onResume()
            0 -> consumerRef.get()?.onPause()
            6 -> consumerRef.get()?.onDestroy()
        }
    }

    override fun onChanged() {
        ServiceLocator.uiRunner.post(NotifyConsumerTask(this))
    }
}
