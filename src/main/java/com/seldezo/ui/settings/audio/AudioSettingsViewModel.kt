package com.seldezo.ui.settings.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.ConfigValue
import com.seldezo.platform.AgcMode
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter
import java.text.NumberFormat

/**
 * Settings screen model for the audio category. Every field is recomputed from the preference
 * values and label lookups, so the observers below only need to call the matching update.
 */
class AudioSettingsViewModel(
    environment: SettingsEnvironment,
) : SettingsPresenter(environment) {
    private val playbackAgcSetting = environment.appSettings.playbackAmplifierGain()
    private val playbackAgcAutoSetting = environment.appSettings.playbackAutomaticGainEnabled()
    private val recordAgcSetting = environment.appSettings.recordAmplifierGain()
    private val recordAgcAutoSetting = environment.appSettings.recordingAutomaticGainEnabled()
    private val noiseSuppressionSetting = environment.appSettings.enableNoiseSuppression()
    private val smartAudioSetting = environment.appSettings.onDemandAudioMode()
    private val legacyBluetoothSetting = environment.appSettings.legacyBt()
    private val _audioTitle = MutableLiveData<String>()
    private val _playbackAmplifierTitle = MutableLiveData<String>()
    private val _playbackAgcVisible = MutableLiveData<Boolean>()
    private val _playbackAmplifierVisible = MutableLiveData<String>()
    private val _playbackAgcOff = MutableLiveData<Boolean>()
    private val _playbackAgcTitle = MutableLiveData<String>()
    private val _playbackAgcAutoVisible = MutableLiveData<Boolean>()
    private val _playbackAgcManualVisible = MutableLiveData<Boolean>()
    private val _recordAmplifierTitle = MutableLiveData<String>()
    private val _recordAgcVisible = MutableLiveData<Boolean>()
    private val _recordAmplifierVisible = MutableLiveData<String>()
    private val _recordAmplifierVisibleFlag = MutableLiveData<Boolean>()
    private val _recordAgcTitle = MutableLiveData<String>()
    private val _recordAgcAutoVisible = MutableLiveData<Boolean>()
    private val _recordAgcManualVisible = MutableLiveData<Boolean>()
    private val _noiseSuppressionTitle = MutableLiveData<String>()
    private val _noiseSuppressionInfo = MutableLiveData<String>()
    private val _noiseSuppressionVisible = MutableLiveData<Boolean>()
    private val _smartAudioTitle = MutableLiveData<String>()
    private val _smartAudioInfo = MutableLiveData<String>()
    private val _smartAudioVisible = MutableLiveData<Boolean>()
    private val _legacyBluetoothTitle = MutableLiveData<String>()
    private val _outputModes = MutableLiveData<List<String>>()
    private val _legacyBluetoothCheck = MutableLiveData<Boolean>()

    /**
     * Gets the title of the "Audio" category.
     */
    val audioTitle: LiveData<String>
        get() = _audioTitle

    /**
     * Gets the title of the "Playback amplifier" option.
     */
    val playbackAmplifierTitle: LiveData<String>
        get() = _playbackAmplifierTitle

    /**
     * Gets a flag that is set when the playback amplifier setting has a value or the playback AGC
     * setting has a value and is on.
     */
    val playbackAgcVisible: LiveData<Boolean>
        get() = _playbackAgcVisible

    /**
     * Gets the dB label of the playback amplifier.
     */
    val playbackAmplifierVisible: LiveData<String>
        get() = _playbackAmplifierVisible

    /**
     * Gets the playback amplifier value, shifted by 20 from the setting value.
     */
    val playbackAgcState = MutableLiveData<Int>()

    /**
     * Gets the maximum supported playback amplifier value.
     */
    val playbackMaxGain = 40

    /**
     * Gets a flag that indicates whether Playback AGC is disabled (turned off) or not.
     */
    val playbackAgcOff: LiveData<Boolean>
        get() = _playbackAgcOff

    /**
     * Gets the title of the "Playback AGC" option.
     */
    val playbackAgcTitle: LiveData<String>
        get() = _playbackAgcTitle

    /**
     * Gets the current automatic AGC value for Playback.
     */
    val playbackAgcAuto = MutableLiveData<Boolean>()

    /**
     * Gets a flag that is set when only the playback AGC setting has a value and it is off.
     */
    val playbackAgcAutoVisible: LiveData<Boolean>
        get() = _playbackAgcAutoVisible

    /**
     * Gets a flag that is set when neither the playback amplifier nor the playback AGC setting
     * has a value.
     */
    val playbackAgcManualVisible: LiveData<Boolean>
        get() = _playbackAgcManualVisible

    /**
     * Gets the title of the "Record amplifier" option.
     */
    val recordAmplifierTitle: LiveData<String>
        get() = _recordAmplifierTitle

    /**
     * Gets a flag that is set when the record amplifier setting has a value or the record AGC
     * setting has a value and is on.
     */
    val recordAgcVisible: LiveData<Boolean>
        get() = _recordAgcVisible

    /**
     * Gets the dB label of the record amplifier.
     */
    val recordAmplifierVisible: LiveData<String>
        get() = _recordAmplifierVisible

    /**
     * Gets the record amplifier value, shifted by 20 from the setting value.
     */
    val recordAgcState = MutableLiveData<Int>()

    /**
     * Gets the maximum supported Record amplifier value.
     */
    val recordMaxGain = 40

    /**
     * Gets a flag that indicates whether Record AGC is disabled (turned off) or not.
     */
    val recordAmplifierVisibleFlag: LiveData<Boolean>
        get() = _recordAmplifierVisibleFlag

    /**
     * Gets the title of the "Recording AGC" option.
     */
    val recordAgcTitle: LiveData<String>
        get() = _recordAgcTitle

    /**
     * Gets the current automatic AGC value for Recording.
     */
    val recordAgcAuto = MutableLiveData<Boolean>()

    /**
     * Gets a flag that is set when only the record AGC setting has a value and it is off.
     */
    val recordAgcAutoVisible: LiveData<Boolean>
        get() = _recordAgcAutoVisible

    /**
     * Gets a flag that is set when neither the record amplifier nor the record AGC setting
     * has a value.
     */
    val recordAgcManualVisible: LiveData<Boolean>
        get() = _recordAgcManualVisible

    /**
     * Gets the title of the "Noise suppression" option.
     */
    val noiseSuppressionTitle: LiveData<String>
        get() = _noiseSuppressionTitle

    /**
     * Gets the descriptive text of the "Noise suppression" option.
     */
    val noiseSuppressionInfo: LiveData<String>
        get() = _noiseSuppressionInfo

    /**
     * Gets the flag that indicates whether the "Noise suppression" option has been turned on (or
     * off).
     */
    val noiseSuppressionState = MutableLiveData<Boolean>()

    /**
     * Gets the flag that indicates whether the "Noise suppression" option is visible.
     */
    val noiseSuppressionVisible: LiveData<Boolean>
        get() = _noiseSuppressionVisible

    /**
     * Gets the flag that indicates whether the smart audio mode is on.
     */
    val smartAudioState = MutableLiveData<Boolean>()

    /**
     * Gets the descriptive text of the "Smart audio" option.
     */
    val smartAudioInfo: LiveData<String>
        get() = _smartAudioInfo

    /**
     * Gets the title of the "Smart audio" option.
     */
    val smartAudioTitle: LiveData<String>
        get() = _smartAudioTitle

    /**
     * Gets the flag that indicates whether the "Smart audio" option is visible.
     */
    val smartAudioVisible: LiveData<Boolean>
        get() = _smartAudioVisible

    /**
     * Gets the title of the legacy Bluetooth option.
     */
    val legacyBluetoothTitle: LiveData<String>
        get() = _legacyBluetoothTitle

    /**
     * Gets the labels of the possible legacy Bluetooth modes.
     */
    val outputModes: LiveData<List<String>>
        get() = _outputModes

    /**
     * Gets the flag bound together with the legacy Bluetooth option.
     */
    val legacyBluetoothCheck: LiveData<Boolean>
        get() = _legacyBluetoothCheck

    /**
     * Gets the index of the selected legacy Bluetooth mode.
     */
    val legacyBluetoothState = MutableLiveData<Int>()

    /**
     * Filling every LiveData before any observer is added means the screen never sees an unset
     * value, even if no setting changes.
     */
    init {
        onDeactivate()
        // Amplifier visibility and labels depend on both the amplifier value and its auto flag, so
        // a change to either one reruns the whole playback update.
        playbackAgcSetting.addObserver(
            createObserver {
                updatePlaybackAgc()
            }
        )
        playbackAgcAutoSetting.addObserver(
            createObserver {
                updatePlaybackAgc()
            }
        )
        recordAgcSetting.addObserver(
            createObserver {
                updateRecordAgc()
            }
        )
        recordAgcAutoSetting.addObserver(
            createObserver {
                updateRecordAgc()
            }
        )
        noiseSuppressionSetting.addObserver(
            createObserver {
                bindConfig(noiseSuppressionState, _noiseSuppressionVisible, noiseSuppressionSetting)
            }
        )
        smartAudioSetting.addObserver(
            createObserver {
                bindConfig(smartAudioState, _smartAudioVisible, smartAudioSetting)
            }
        )
        legacyBluetoothSetting.addObserver(
            createObserver {
                bindConfigWithConverter(
                    legacyBluetoothState,
                    _legacyBluetoothCheck,
                    legacyBluetoothSetting,
                    { indexOfMode((it.value as Number).toInt()) }
                )
            }
        )
        // Maps values written from the screen back to settings by subtracting 20. A shown 15 is
        // stored as -5, and a shown 40 (the max gain) is stored as 20.
        observeConfigWithConverter(playbackAgcState, playbackAgcSetting) { offsetDown(it as Int) }
        observeConfig(playbackAgcAuto, playbackAgcAutoSetting)
        observeConfigWithConverter(recordAgcState, recordAgcSetting) { offsetDown(it as Int) }
        observeConfig(recordAgcAuto, recordAgcAutoSetting)
        observeConfig(noiseSuppressionState, noiseSuppressionSetting)
        observeConfig(smartAudioState, smartAudioSetting)
        // The screen writes an option index, which is turned back into a mode value. An index
        // outside modeOptions stores the setting's default instead.
        observeConfigWithConverter(legacyBluetoothState, legacyBluetoothSetting) { modeValueAt(it as Int) }
    }

    /**
     * Updates the "playback amplifier" and "playback AGC" options.
     */
    internal fun updatePlaybackAgc() {
        // `&&` binds tighter than `||`. The result is true when the amplifier has a value, or when
        // the auto flag has a value and is true.
        _playbackAgcVisible.setValueIfChanged(
            playbackAgcSetting.hasValue() ||
                playbackAgcAutoSetting.hasValue() && playbackAgcAutoSetting.value as Boolean
        )
        // Passes no visibility target because visibility is computed separately above. A stored -5
        // is shown as 15.
        bindConfigWithConverter(
            playbackAgcState,
            null,
            playbackAgcSetting,
            { offsetUp((it.value as Number).toInt()) }
        )
        // The auto flag's value must be a non-null Boolean, or this cast throws. This applies even
        // when hasValue is false.
        _playbackAgcOff.setValueIfChanged(
            !playbackAgcSetting.hasValue() && !(playbackAgcAutoSetting.value as Boolean)
        )
        _playbackAgcAutoVisible.setValueIfChanged(
            !playbackAgcSetting.hasValue() &&
                playbackAgcAutoSetting.hasValue() &&
                !(playbackAgcAutoSetting.value as Boolean)
        )
        _playbackAgcManualVisible.setValueIfChanged(
            !playbackAgcSetting.hasValue() && !playbackAgcAutoSetting.hasValue()
        )
        // When either setting has a value, the label and the auto flag come from the auto
        // setting's server value. If the auto setting has no value, they count as not automatic.
        if (playbackAgcSetting.hasValue() || playbackAgcAutoSetting.hasValue()) {
            _playbackAmplifierVisible.setValueIfChanged(
                formatGainLabel(
                    playbackAgcSetting,
                    playbackAgcAutoSetting.hasValue() &&
                        playbackAgcAutoSetting.serverValue as Boolean
                )
            )
            playbackAgcAuto.setValueIfChanged(
                playbackAgcAutoSetting.hasValue() &&
                    playbackAgcAutoSetting.serverValue as Boolean
            )
        } else {
            // With neither setting holding a value, the local auto flag alone decides whether a dB
            // label is shown.
            _playbackAmplifierVisible.setValueIfChanged(
                formatGainLabel(playbackAgcSetting, playbackAgcAutoSetting.value as Boolean)
            )
            playbackAgcAuto.setValueIfChanged(playbackAgcAutoSetting.value as Boolean)
        }
    }

    /**
     * Updates the "record amplifier" and "record AGC" options.
     */
    internal fun updateRecordAgc() {
        // Same rule as playback: `&&` is evaluated before `||`.
        _recordAgcVisible.setValueIfChanged(
            recordAgcSetting.hasValue() ||
                recordAgcAutoSetting.hasValue() && recordAgcAutoSetting.value as Boolean
        )
        bindConfigWithConverter(
            recordAgcState,
            null,
            recordAgcSetting,
            { offsetUp((it.value as Number).toInt()) }
        )
        // Same expression as _playbackAgcOff, here applied to the record settings.
        _recordAmplifierVisibleFlag.setValueIfChanged(
            !recordAgcSetting.hasValue() && (recordAgcAutoSetting.value as Boolean).not()
        )
        _recordAgcAutoVisible.setValueIfChanged(
            !recordAgcSetting.hasValue() &&
                recordAgcAutoSetting.hasValue() &&
                (recordAgcAutoSetting.value as Boolean).not()
        )
        _recordAgcManualVisible.setValueIfChanged(!recordAgcSetting.hasValue() && !recordAgcAutoSetting.hasValue())
        // Same split as playback: server auto value when either record setting has a value, local
        // value otherwise.
        if (recordAgcSetting.hasValue() || recordAgcAutoSetting.hasValue()) {
            _recordAmplifierVisible.setValueIfChanged(
                formatGainLabel(
                    recordAgcSetting,
                    recordAgcAutoSetting.hasValue() &&
                        recordAgcAutoSetting.serverValue as Boolean
                )
            )
            recordAgcAuto.setValueIfChanged(
                recordAgcAutoSetting.hasValue() &&
                    recordAgcAutoSetting.serverValue as Boolean ||
                    false
            )
        } else {
            _recordAmplifierVisible.setValueIfChanged(
                formatGainLabel(recordAgcSetting, recordAgcAutoSetting.value as Boolean)
            )
            recordAgcAuto.setValueIfChanged(recordAgcAutoSetting.value as Boolean)
        }
    }

    /**
     * Titles are loaded first, then every option state is rebuilt from the current settings.
     * Because init calls this, it must not rely on observers being attached.
     */
    override fun onDeactivate() {
        onRelease()
        updatePlaybackAgc()
        updateRecordAgc()
        bindConfig(noiseSuppressionState, _noiseSuppressionVisible, noiseSuppressionSetting)
        bindConfig(smartAudioState, _smartAudioVisible, smartAudioSetting)
        bindConfigWithConverter(
            legacyBluetoothState,
            _legacyBluetoothCheck,
            legacyBluetoothSetting,
            { indexOfMode((it.value as Number).toInt()) }
        )
    }

    /**
     * Reloads every label. _outputModes keeps the order of modeOptions, so position i in the list
     * matches the index used by indexOfMode and modeValueAt.
     */
    override fun onRelease() {
        _audioTitle.setValueIfChanged(getSetting("options_audio"))
        _playbackAmplifierTitle.setValueIfChanged(
            getSetting("advanced_audio_playback_amplifier")
        )
        _playbackAgcTitle.setValueIfChanged(getSetting("options_playback_agc"))
        _recordAmplifierTitle.setValueIfChanged(
            getSetting("advanced_audio_record_amplifier")
        )
        _recordAgcTitle.setValueIfChanged(getSetting("options_recording_agc"))
        _noiseSuppressionTitle.setValueIfChanged(getSetting("options_audio_noise_suppression"))
        _noiseSuppressionInfo.setValueIfChanged(getSetting("options_audio_noise_suppression_info"))
        _smartAudioTitle.setValueIfChanged(getSetting("options_audio_smart"))
        _smartAudioInfo.setValueIfChanged(getSetting("options_audio_smart_info"))
        _legacyBluetoothTitle.setValueIfChanged(getSetting("options_audio_legacy_bt"))
        _outputModes.setValueIfChanged(
            modeOptions.map { getSetting(it.second) }
        )
    }

    /**
     * After the base cleanup, the environment is refreshed and each setting's register is called,
     * one per setting held by this model.
     */
    override fun onCleared() {
        super.onCleared()
        environment.refresh()
        playbackAgcSetting.register()
        playbackAgcAutoSetting.register()
        recordAgcSetting.register()
        recordAgcAutoSetting.register()
        noiseSuppressionSetting.register()
        smartAudioSetting.register()
        legacyBluetoothSetting.register()
    }

    /** Updates the "noise suppression" option (AudioActionLambda kind 4). */
    internal fun refreshNoiseSuppression() {
        bindConfig(noiseSuppressionState, _noiseSuppressionVisible, noiseSuppressionSetting)
    }

    /** Updates the "smart audio" option (AudioActionLambda kind 5). */
    internal fun refreshSmartAudio() {
        bindConfig(smartAudioState, _smartAudioVisible, smartAudioSetting)
    }

    /** Updates the legacy Bluetooth option (AudioActionLambda kind 6). */
    internal fun refreshLegacyBluetooth() {
        bindConfigWithConverter(
            legacyBluetoothState,
            _legacyBluetoothCheck,
            legacyBluetoothSetting,
            { indexOfMode((it.value as Number).toInt()) }
        )
    }

    /**
     * Converts an amplifier setting value to the value shown by the options.
     */
    internal fun offsetUp(value: Int): Int = value + 20

    /**
     * Converts a value shown by the options back to an amplifier setting value.
     */
    internal fun offsetDown(value: Int): Int = value - 20

    /**
     * Converts the specified mode value to the index of the corresponding option, or -1 if none matches.
     */
    internal fun indexOfMode(value: Int): Int =
        modeOptions.indexOfFirst { AgcMode.toInt(it.first) == value }

    /**
     * Converts an option index to a mode value; falls back to the setting's default for an invalid index.
     */
    internal fun modeValueAt(index: Int): Int =
        if (index >= 0 && index < modeOptions.size) {
            // The index is already bounds-checked, so this cannot go out of range.
            AgcMode.toInt(modeOptions[index].first)
        } else {
            (legacyBluetoothSetting.default as Number).toInt()
        }

    /**
     * Formats the dB label of an amplifier setting; the label is empty when automatic gain is on.
     */
    private fun formatGainLabel(setting: ConfigValue, isAuto: Boolean): String {
        // Automatic gain shows no dB label, and the setting's value is not read in that case.
        if (isAuto) {
            return ""
        }
        // The setting's value must be a Number, or the cast throws. Fractions are truncated by
        // toInt, so 6.7 becomes 6.
        val db = (setting.value as Number).toInt()
        // Every "%value%" in the advanced_audio_db text is replaced with the number formatted for
        // the current locale.
        return getSetting("advanced_audio_db")
            .replace("%value%", NumberFormat.getInstance().format(db))
    }

    /**
     * Each pair holds a mode and the key of its label. The array order defines option indexes
     * stored through legacyBluetoothState, so reordering it changes which mode a saved index
     * selects.
     */
    private companion object {
        val modeOptions = arrayOf(
            Pair(AgcMode.AUTO, "auto"),
            Pair(AgcMode.ON, "button_on"),
            Pair(AgcMode.OFF, "button_off")
        )
    }
}
