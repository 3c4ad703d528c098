/*
 * Presenter for a settings section header: headerText holds the setting looked up by
 * headerTextKey, filled at construction and refreshed whenever onDeactivate or onRelease runs.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

class SectionItem(environment: SettingsEnvironment, private val headerTextKey: String):
    SettingsPresenter(environment) {
    val headerText = MutableLiveData<String>()

    init {
        onDeactivate()
    }

    override fun onDeactivate() {
        headerText.value = getSetting(headerTextKey)
    }

    override fun onRelease() {
        headerText.value = getSetting(headerTextKey)
    }
}
