/*
 * Drives one alert sound row: a title, a summary naming a non-default sound, and icon states for
 * volume, music and vibration taken from the setting's primary and secondary flags. The icon type
 * carries the state: IconItem means on, MutedIconState off and EmptyIconState unset. playSound and
 * the toggles branch on that type. onDeactivate recomputes everything, and onStop attaches
 * observers to both flags. onActivate, which onStart and onCleared also call, registers the flags.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter
import java.io.File

class SoundSettingViewModel(
    environment: SettingsEnvironment,
    internal val setting: AlertSoundSetting,
    private val launchDetail: (String, String) -> Unit,
    showDivider: Boolean = false
) :
    SettingsPresenter(environment) {

    val title = MutableLiveData<String>()
    val vibrateIcon = MutableLiveData<IconState>()
    val volumeIcon = MutableLiveData<IconState>()
    val musicIcon = MutableLiveData<IconState>()
    /**
     * Set on the last row of a section, which SoundItemViewHolder draws with a divider.
     */
    val isDetailEnabled = showDivider
    val summary = MutableLiveData<String>()

    init {
        onDeactivate()
    }

    internal fun updateSoundSummary() {
        summary.setValueIfChanged(
            if (setting.selectedSound.value != setting.selectedSound.default) {
                getSetting("options_alert_non_default_sound").replace("%value%", (setting.selectedSound.value as String?)?.let { filePath -> SoundCatalog.sounds[filePath]?.localizationKey?.let { getSetting(it) } ?: File(filePath).name } ?: "", false)
            }
            else {
                ""
            }
        )
    }

    internal fun updateVolumeIcons() {
        // True only when primarySound exists and hasValue() is false; a null primarySound gives
        // false.
        val defaultSetting = setting.primarySound?.hasValue() == false
        val icon = if (setting.primarySound?.value == true) IconItem(
                defaultSetting,
                "ic_volume"
            ) else MutedIconState(defaultSetting, "ic_volume_off")
        volumeIcon.setValueIfChanged(icon)
        // The music icon follows the volume icon's on/off type, but when it is off its enabled
        // flag is always false.
        musicIcon.setValueIfChanged(if (icon is IconItem) IconItem(icon.isEnabled, "ic_music") else MutedIconState(false, "ic_music"))
    }

    internal fun updateVibrateIcon() {
        val undefinedSetting = setting.secondarySound?.hasValue() == false
        vibrateIcon.setValueIfChanged(
            when(setting.secondarySound?.value) {
                true -> IconItem(undefinedSetting, "ic_vibrate")
                false -> MutedIconState(undefinedSetting, "ic_vibrate_off")
                else -> EmptyIconState
            }
        )
    }

    override fun onStart() {
        onActivate()
    }

    override fun onStop() {
        setting.secondarySound?.addObserver(createObserver(DeferredAction(1, this)))
        setting.primarySound?.addObserver(createObserver(DeferredAction(2, this)))
    }

    override fun onActivate() {
        setting.primarySound?.register()
        setting.secondarySound?.register()
    }

    override fun onDeactivate() {
        updateVibrateIcon()
        updateVolumeIcons()
        title.setValueIfChanged(getSetting(setting.localizationKey))
        updateSoundSummary()
    }

    override fun onRelease() {
        title.setValueIfChanged(getSetting(setting.localizationKey))
        updateSoundSummary()
    }

    fun playSound() {
        // Launches only while the volume icon is in its on state, passing the title key and the
        // selected sound's name.
        if (volumeIcon.value !is IconItem) {
            return
        }

        launchDetail(setting.localizationKey, setting.selectedSound.name)
    }

    fun toggleVolume() {
        // Decides from the displayed icon, not the stored value, so the icons must be current; a
        // null primarySound makes this do nothing.
        if (volumeIcon.value is MutedIconState) {
            setting.primarySound?.value = true
        }
        else if (volumeIcon.value is IconItem) {
            setting.primarySound?.value = false
        }
    }

    fun toggleVibrate() {
        if (vibrateIcon.value is MutedIconState) {
            setting.secondarySound?.value = true
        }
        else if (vibrateIcon.value is IconItem) {
            setting.secondarySound?.value = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        onActivate()
    }
}
