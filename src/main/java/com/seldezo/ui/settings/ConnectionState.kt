package com.seldezo.ui.settings

/**
 * What a settings screen hears of the application (SettingsEventRelay passes it on): the events
 * that can change settings (24, 41, 43, 127), the language event (100), the texts being reloaded
 * (onRefresh) and the application having finished starting (onAppInitialized).
 */
interface ConnectionState {
    fun onEventCode24()

    fun onEventCode41()

    fun onEventCode43()

    fun onEventCode100()

    fun onEventCode127()

    fun onRefresh()

    fun onAppInitialized()
}
