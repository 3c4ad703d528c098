/*
 * Supplies ViewModelProvider with AudioSettingsViewModel instances, each built on its own new
 * SettingsViewModelImpl environment.
 */
package com.seldezo.ui.settings.audio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seldezo.ui.settings.SettingsViewModelImpl

class AudioSettingsViewModelFactory : ViewModelProvider.Factory {
    /**
     * Returns an AudioSettingsViewModel whatever modelClass is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AudioSettingsViewModel(SettingsViewModelImpl()) as T
}
