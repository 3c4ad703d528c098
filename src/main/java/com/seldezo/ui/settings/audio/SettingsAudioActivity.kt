/*
 * Shows the audio settings screen. It gets AudioSettingsViewModel through its factory, binds the
 * layout to it, and hands each title, gain label, switch, seek bar and spinner to the setup
 * helpers together with the model's LiveData. Playback and recording each get a title, a gain
 * label, an automatic gain switch and a gain seek bar; noise suppression, smart audio and the
 * legacy Bluetooth spinner follow. The model is started in onResume and stopped in onPause, and
 * each resume records a screen view.
 */
package com.seldezo.ui.settings.audio

import common.analytics.events.screens.trackScreen
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIds
import com.beltator.shared.databinding.ActivitySettingsAudioBinding
import com.seldezo.client.core.ServiceLocator
import com.seldezo.ui.SpinnerEx
import com.seldezo.ui.SwitchEx
import com.seldezo.ui.settings.SettingsActivity
import com.seldezo.ui.settings.SettingsSpinnerAdapter
import net.beltator.R

class SettingsAudioActivity : SettingsActivity() {

    /** ViewModel containing the data needed to render the activity's layout. */
    private lateinit var model: AudioSettingsViewModel

    /**
     * Activity initialization. The view model and the layout's data binding are set up, and each
     * settings view is bound to the live data it displays.
     *
     * @param savedInstanceState Saved data from the prior instance, so that they can be recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProvider keeps the model across configuration changes, so the factory runs only
        // when this activity has no model yet.
        model = ViewModelProvider(this, AudioSettingsViewModelFactory())
                .get(AudioSettingsViewModel::class.java)
        val binding = DataBindingUtil.setContentView<ActivitySettingsAudioBinding>(this,
                R.layout.activity_settings_audio)
        binding.model = model
        // The window title follows audioTitle while the activity is at least started.
        model.audioTitle.observe(this, TitleObserver(this))

        val playbackTitle = findViewById<TextView>(ResourceIds.playbackTitle)
        setupTextView(playbackTitle, model.playbackAmplifierTitle, null, null,
                model.playbackAgcVisible)
        val playbackGainLabel = findViewById<TextView>(ResourceIds.playbackGainLabel)
        // The playback gain label and gain seek bar both take playbackAgcOff as their last
        // argument, so they follow the same state.
        setupTextView(playbackGainLabel, model.playbackAmplifierVisible, null, null, null,
                model.playbackAgcOff)
        // The switch and seek variables are reassigned for the recording and feature rows below.
        var switch = findViewById<SwitchEx>(ResourceIds.playbackAgcSwitch)
        setupSwitch(switch, model.playbackAgcAuto, model.playbackAgcTitle, null,
                model.playbackAgcAutoVisible, model.playbackAgcManualVisible)
        var seek = findViewById<SeekBar>(ResourceIds.playbackGainSeekBar)
        setupSeekBar(seek, model.playbackAgcState, null, model.playbackMaxGain, null,
                model.playbackAgcOff)

        val recordingTitle = findViewById<TextView>(ResourceIds.recordingTitle)
        setupTextView(recordingTitle, model.recordAmplifierTitle, null, null, model.recordAgcVisible)
        val recordingGainLabel = findViewById<TextView>(ResourceIds.recordingGainLabel)
        // The recording label and gain seek bar share recordAmplifierVisibleFlag as their last
        // argument, unlike the playback pair.
        setupTextView(recordingGainLabel, model.recordAmplifierVisible, null, null, null,
                model.recordAmplifierVisibleFlag)

        switch = findViewById(ResourceIds.recordingAgcSwitch)
        setupSwitch(switch, model.recordAgcAuto, model.recordAgcTitle, null,
                model.recordAgcAutoVisible, model.recordAgcManualVisible)
        seek = findViewById(ResourceIds.recordingGainSeekBar)

        setupSeekBar(seek, model.recordAgcState, null, model.recordMaxGain, null,
                model.recordAmplifierVisibleFlag)

        switch = findViewById(ResourceIds.noiseSuppressionSwitch)
        setupSwitch(switch, model.noiseSuppressionState, model.noiseSuppressionTitle,
                model.noiseSuppressionInfo, model.noiseSuppressionVisible, null)

        switch = findViewById(ResourceIds.smartBluetoothSwitch)
        setupSwitch(switch, model.smartAudioState, model.smartAudioTitle,
                model.smartAudioInfo, model.smartAudioVisible, null)

        var spinner: SpinnerEx = findViewById(ResourceIds.legacyBluetoothSpinner)
        // A new adapter serves the spinner; the spinner and its title both take
        // legacyBluetoothCheck, so they follow the same state.
        val adapter = SettingsSpinnerAdapter(this)
        setupSpinner(spinner, adapter, model.legacyBluetoothState,
                model.outputModes, model.legacyBluetoothCheck)
        val legacyBluetoothTitle = findViewById<TextView>(ResourceIds.legacyBluetoothTitle)
        setupTextView(legacyBluetoothTitle, model.legacyBluetoothTitle, null, null,
                model.legacyBluetoothCheck)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume: the model is stopped on every pause and started again on every
        // resume.
        model.onStop()
    }

    /**
     * Activity is resuming after an [onPause] call; the screen view is reported.
     */
    override fun onResume() {
        super.onResume()
        model.onStart()
        // Called after model.onStart, so every return to the screen records one view of
        // /Settings/Audio.
        ServiceLocator.getCallHandler().trackScreen("/Settings/Audio")
    }

    /**
     * Closes this activity when navigating up.
     *
     * @return Always true.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
