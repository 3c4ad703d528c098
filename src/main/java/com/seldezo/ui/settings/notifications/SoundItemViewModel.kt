/*
 * Backs one built-in sound row: enabled mirrors whether the option is selected, summary holds its
 * localized name, and select hands the option the alert player.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

class SoundItemViewModel(
    environment: SettingsEnvironment,
    private val soundItem: SoundOption,
    locked: Boolean = false
) : SettingsPresenter(environment) {
    @JvmField
    val summary = MutableLiveData<String?>()
    @JvmField
    val enabled = MutableLiveData<Boolean>()
    private val playable = !locked

    init {
        onDeactivate()
    }

    /**
     * Refreshes both selection and summary, while onRelease refreshes only the summary and leaves
     * enabled as it was.
     */
    override fun onDeactivate() {
        enabled.setValueIfChanged(soundItem.isSelected)
        summary.value = getSetting(soundItem.soundLocalizationKey)
    }

    override fun onRelease() {
        summary.value = getSetting(soundItem.soundLocalizationKey)
    }

    fun select() {
        soundItem.select(environment.alertPlayer)
    }

    fun getEnabled() = enabled

    fun getSummary() = summary

    fun isPlayable() = playable
}
