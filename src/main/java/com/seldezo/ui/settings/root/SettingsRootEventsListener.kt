/*
 * Forwards settings events to SettingsRootViewModel: account, state and refresh events rebuild the
 * items, reload re-runs onDeactivate, and the remaining events are ignored.
 */
package com.seldezo.ui.settings.root

import com.seldezo.ui.settings.SettingsEventListener

class SettingsRootEventsListener(private val viewModel: SettingsRootViewModel) : SettingsEventListener {
    override fun onAccountChanged() {
        viewModel.refreshItems()
    }

    override fun onDismissed() {
    }

    override fun onIdle() {
    }

    override fun onPaused() {
    }

    override fun onReload() {
        viewModel.onDeactivate()
    }

    override fun onStateChanged() {
        viewModel.refreshItems()
    }

    override fun onStopped() {
    }

    override fun onRefreshRequested() {
        viewModel.refreshItems()
    }
}
