/*
 * Always builds a SettingsRootViewModel on a new SettingsRootEnvironmentImpl, whatever modelClass
 * asks for.
 */
package com.seldezo.ui.settings.root

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SettingsRootViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SettingsRootViewModel(SettingsRootEnvironmentImpl()) as T

}
