/*
 * Ignores modelClass and always builds a SettingsNotificationsViewModel with a new
 * SettingsViewModelImpl environment and the given launcher. The cast is unchecked, so modelClass
 * is never compared.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seldezo.ui.settings.SettingsViewModelImpl

class SettingsNotificationsViewModelFactory(
    private val launchDetail: (String, String) -> Unit
): ViewModelProvider.Factory {

    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SettingsNotificationsViewModel(
            environment = SettingsViewModelImpl(),
            launchDetailView = launchDetail
        ) as T
    }
}
