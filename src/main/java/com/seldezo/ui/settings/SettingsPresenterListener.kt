package com.seldezo.ui.settings

/**
 * Keeps a settings presenter up to date: changed settings bring its values and texts up to date
 * (onDeactivate), a new language or reloaded texts its texts (onRelease), and the end of the
 * application's start its options and then everything else (onActivate, onDeactivate).
 */
class SettingsPresenterListener(private val presenter: SettingsPresenter) : ConnectionState {
    override fun onEventCode24() = presenter.onDeactivate()

    override fun onEventCode41() = presenter.onDeactivate()

    override fun onEventCode43() = presenter.onDeactivate()

    override fun onEventCode100() = presenter.onRelease()

    override fun onEventCode127() = presenter.onDeactivate()

    override fun onRefresh() = presenter.onRelease()

    override fun onAppInitialized() {
        presenter.onActivate()
        presenter.onDeactivate()
    }
}
