/*
 * Holds the localized label for the reset action and, on request, calls reset on the given config
 * value; a null value makes resetToDefault do nothing. The label is set at construction and
 * refreshed on deactivate and release.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.ConfigValue
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

/**
 * View model for sound option reset actions.
 */
class ResetToDefaultViewModel(environment: SettingsEnvironment, private val resetSetting: ConfigValue?) :
    SettingsPresenter(environment) {
    val message = MutableLiveData<String>()

    init {
        onDeactivate()
    }

    override fun onDeactivate() {
        message.setValueIfChanged(getSetting("options_alerts_reset_to_default"))
    }


    override fun onRelease() {
        message.setValueIfChanged(getSetting("options_alerts_reset_to_default"))
    }

    fun resetToDefault() {
        resetSetting?.reset()
    }
}
