package com.seldezo.core.settings

import java.util.concurrent.CopyOnWriteArrayList

/** Tells the registered listeners which setting changed (for example the PTT buttons). */
class SettingsEvents {
    private val listeners = CopyOnWriteArrayList<SettingsListener>()

    fun addListener(listener: SettingsListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: SettingsListener) {
        listeners.remove(listener)
    }

    /** Tells every listener that the setting key changed. */
    fun notifyChanged(key: String) {
        for (listener in listeners) {
            listener.onSettingChanged(key)
        }
    }
}
