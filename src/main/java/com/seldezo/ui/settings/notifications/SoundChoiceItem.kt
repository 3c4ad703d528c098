/*
 * Presents a setting as a choice among options, where each pair's first is the stored value and
 * its second is the label key. onDeactivate derives the enabled state, labels and selection from
 * the setting, and onOptionSelected writes the choice back.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.ConfigValue
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

class SoundChoiceItem(
    environment: SettingsEnvironment,
    private val options: Array<Pair<String, String>>,
    private val setting: ConfigValue,
    private val titleKey: String,
) : SettingsPresenter(environment) {
    val title = MutableLiveData<String>()

    val selectedIndex = MutableLiveData<Int>()

    val enabled = MutableLiveData<Boolean>()

    val optionLabels = MutableLiveData<List<String>>()

    init {
        onDeactivate()
    }

    fun onOptionSelected(index: Int) {
        setValueIfChanged(selectedIndex, index)
        // An index outside options stores an empty string.
        setting.value = options.getOrNull(index)?.first ?: ""
    }

    override fun onDeactivate() {
        setValueIfChanged(enabled, !setting.hasValue())
        onRelease()
        // Falls back to the default's index, then to 0: with options a and b, value c and default
        // b, the selection is 1.
        var selected = options.indexOfFirst { it.first == setting.value }
        if (selected < 0) {
            selected = options.indexOfFirst { it.first == setting.default }
        }
        setValueIfChanged(selectedIndex, if (selected >= 0) selected else 0)
    }

    override fun onRelease() {
        setValueIfChanged(title, getSetting(titleKey))
        optionLabels.value = options.map { getSetting(it.second) }
    }

    override fun onCleared() {
        super.onCleared()
        setting.register()
    }
}
