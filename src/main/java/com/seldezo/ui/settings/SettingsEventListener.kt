package com.seldezo.ui.settings

/**
 * ConnectionState under the names a settings list reacts to: the status changed (24), the
 * account changed (41), the contacts or the settings changed (43, 127), the language or the texts
 * were reloaded (100, onRefresh) and the application finished starting (onAppInitialized). onDismissed,
 * onPaused and onStopped are for the screen's own lifecycle.
 */
interface SettingsEventListener : ConnectionState {
    fun onAccountChanged()

    fun onDismissed()

    fun onIdle()

    fun onPaused()

    fun onRefreshRequested()

    fun onReload()

    fun onStateChanged()

    fun onStopped()

    override fun onEventCode24() = onStateChanged()

    override fun onEventCode41() = onAccountChanged()

    override fun onEventCode43() = onRefreshRequested()

    override fun onEventCode100() = onReload()

    override fun onEventCode127() = onRefreshRequested()

    override fun onRefresh() = onReload()

    override fun onAppInitialized() = onIdle()
}
