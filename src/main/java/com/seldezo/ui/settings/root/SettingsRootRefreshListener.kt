/*
 * Rebuilds the root items whenever an add-on reports an action.
 */
package com.seldezo.ui.settings.root

import com.seldezo.ui.addon.AddOnListener

class SettingsRootRefreshListener(private val viewModel: SettingsRootViewModel) : AddOnListener {
    override fun onAction() {
        viewModel.refreshItems()
    }
}
