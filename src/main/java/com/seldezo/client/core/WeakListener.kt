package com.seldezo.client.core

import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.ui.UiEventListener
import java.lang.ref.SoftReference

/**
 * Passes setting changes to a Listener held through a SoftReference, so the listener can still be
 * collected.
 */
class WeakListener(config: SettingsProvider, consumer: Listener) : UiEventListener, SettingObserver {

    private val consumerRef = SoftReference(consumer)

    companion object {
        @JvmStatic
        fun getRef(listener: WeakListener): SoftReference<Listener> {
            return listener.consumerRef
        }
    }

    init {
        // Registers with the settings as soon as it is constructed: the language setting, whose
        // texts change with it as they do on a configuration change (event 160).
        config.language().addObserver(this)
    }

    override fun onChanged() {
        // Moves the change notification onto the UI runner.
        AppGlobals.getUiRunner().post(DispatchTask(0, this))
    }

    override fun onEvent(event: Event) {
        // Only events of type 160 reach the consumer, and nothing happens once it has been
        // collected.
        if (event.getType() == 160) {
            consumerRef.get()?.onChange()
        }
    }
}
