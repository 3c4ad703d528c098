/*
 * Builds the appearance view model around a new AppearanceSettingsProvider, whatever class is
 * requested, with an unchecked cast to T.
 */
package com.seldezo.ui.settings.appearance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SettingsAppearanceViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SettingsAppearanceViewModel(AppearanceSettingsProvider()) as T
    }
}
