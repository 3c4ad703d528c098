/*
 * Builds the behavior settings view model with a new BehaviorSettingsImpl as its environment,
 * whatever class is requested.
 */
package com.seldezo.ui.settings.behavior

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BehaviorSettingsViewModelFactory : ViewModelProvider.Factory {
	@Suppress("UNCHECKED_CAST")
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		return BehaviorSettingsViewModel(BehaviorSettingsImpl()) as T
	}
}
