/*
 * On any setting change, deactivates every item in list order, then refreshes the header.
 */
package com.seldezo.ui.settings.notifications

import com.seldezo.client.core.SettingObserver

class ViewModelRefreshListener(val viewModel: AlertSettingsViewModel): SettingObserver {

    override fun onChanged() {
        viewModel.items.value?.asSequence()?.forEach { item -> item.onDeactivate() }
        viewModel.updateHeader()
    }

}
