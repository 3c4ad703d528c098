/*
 * Creates an AlertSettingsViewModel with a fresh SettingsViewModelImpl for each factory. create
 * ignores the requested class and casts its result to T unchecked.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seldezo.ui.settings.SettingsViewModelImpl

class AlertSettingsViewModelFactory(
    private val source: String?,
    private val settingName: String?,
) : ViewModelProvider.Factory {
    private val environment = SettingsViewModelImpl()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AlertSettingsViewModel(environment, source, settingName) as T
    }
}
