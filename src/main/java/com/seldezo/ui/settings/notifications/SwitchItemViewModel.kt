/*
 * Presenter for one boolean setting row. It ties checkedData and enabledData to a config entry
 * through bindConfig and fills titleData with the setting text for its localization key.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.ConfigValue
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

class SwitchItemViewModel(
    environment: SettingsEnvironment,
    private val configEntry: ConfigValue,
    private val localizationKey: String,
) : SettingsPresenter(environment) {

    val titleData = MutableLiveData<String>()
    val checkedData = MutableLiveData<Boolean>()
    val enabledData = MutableLiveData<Boolean>()

    init {
        // Runs the same binding that onDeactivate uses, so the LiveData hold values as soon as the
        // model exists.
        onDeactivate()
    }

    override fun onDeactivate() {
        bindConfig(checkedData, enabledData, configEntry)
        titleData.setValueIfChanged(getSetting(localizationKey))
    }

    override fun onRelease() {
        titleData.setValueIfChanged(getSetting(localizationKey))
    }

    override fun onCleared() {
        super.onCleared()
        configEntry.register()
    }
}
