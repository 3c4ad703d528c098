/*
 * Builds the appearance settings screen. It obtains a SettingsAppearanceViewModel and binds it to
 * the layout. It then hooks the title, the language and theme spinners, the font boost title,
 * label and seek bar, and the orientation switch to the model's LiveData through the setup helpers
 * of SettingsActivity. The model is started on resume and stopped on pause, and each resume also
 * records a screen view.
 */
package com.seldezo.ui.settings.appearance

import android.os.Bundle
import app.analytics.tracking.screens.trackScreenView
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.beltator.shared.databinding.ActivitySettingsAppearanceBinding
import com.seldezo.client.core.ServiceLocator
import com.seldezo.ui.SpinnerEx
import com.seldezo.ui.SwitchEx
import com.seldezo.ui.settings.SettingsActivity
import com.seldezo.ui.settings.SettingsSpinnerAdapter
import net.beltator.R

class SettingsAppearanceActivity: SettingsActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        val modelFactory = SettingsAppearanceViewModelFactory()
        // ViewModelProvider returns the instance already held for this activity when there is one,
        // such as after a configuration change, so the factory only runs on first creation.
        val viewModel =
            ViewModelProvider(this, modelFactory)[SettingsAppearanceViewModel::class.java]

        val view = DataBindingUtil.setContentView(
            this, R.layout.activity_settings_appearance)
            as ActivitySettingsAppearanceBinding
        view.setModel(viewModel)

        // Must be assigned before any setup below, since every section reads its LiveData from
        // model.
        model = viewModel

        // Title

        val title = model.optionsTitle
        // Observing with this activity as owner ties the observer to the activity's lifecycle.
        title.observe(this, ActivityTitleObserver(this))

        // Appearance - language

        val languageSpinner = findViewById<SpinnerEx>(R.id.languageSpinner)
        val languageAdapter = SettingsSpinnerAdapter(this)

        val languageNames = model.languageNames
        val languageData = model.languageIndex
        // Passed as null, so setupSpinner gets no LiveData for this argument.
        val languageText: LiveData<Boolean>? = null
        val languageTextEnabled = model.hasCustomLanguages

        setupSpinner(languageSpinner, languageAdapter,
            languageData, languageNames, languageText, languageTextEnabled)

        val languageTitle = findViewById<TextView>(R.id.languageTitle)
        setupTextView(languageTitle, model.languageTitle)

        // Appearance - theme

        val themeSpinner = findViewById<SpinnerEx>(R.id.themeSpinner)
        val themeAdapter = SettingsSpinnerAdapter(this)

        val themeNames = model.themeNames
        val themeData = model.themeIndex

        setupSpinner(themeSpinner, themeAdapter, themeData, themeNames)

        val themeTitle = findViewById<TextView>(R.id.themeTitle)
        setupTextView(themeTitle, model.themeTitle)

        // Appearance - font scaler

        val fontBoostTitle = findViewById<TextView>(R.id.fontBoostTitle)
        val fontBoosterTitle = model.fontBoosterTitle
        val fontBoosterEnabled = model.fontBoosterEnabled
        val fontBoostTitleSubtitle: LiveData<Boolean>? = null

        setupTextView(fontBoostTitle, fontBoosterTitle, null,
            fontBoostTitleSubtitle, fontBoosterEnabled)

        val fontBoostLabel = findViewById<TextView>(R.id.fontBoostGainLabel)
        val fontBoosterValueText = model.fontBoosterValueText
        val fontBoosterLabelSubtitle: LiveData<Boolean>? = null

        val fontBoosterManual = model.fontBoosterManual

        setupTextView(fontBoostLabel, fontBoosterValueText, null,
            fontBoosterLabelSubtitle, null, fontBoosterManual)

        val fontBoostScaleData = model.fontBoosterSteps
        val fontBoosterScaleManualData = model.fontBoosterManualSteps
        // Same LiveData as fontBoosterEnabled above, so the seek bar and the font boost title
        // follow one value.
        val fontBoosterScaleEnabledData = model.fontBoosterEnabled
        val fontBoosterMaxScaleData = model.maxFontBoosterSteps

        setupSeekBar(findViewById<SeekBar>(R.id.fontBoostSeekBar),
            fontBoostScaleData, fontBoosterScaleManualData,
            fontBoosterMaxScaleData, fontBoosterScaleEnabledData)

        // Appearance - orientation lock

        val orientationSwitch = findViewById<SwitchEx>(R.id.fixedOrientationSwitch)
        val orientationEnabled = model.orientationEnabled
        val orientationText = model.orientationTitle

        setupSwitch(orientationSwitch, orientationEnabled, orientationText)
    }

    override fun onPause()
    {
        super.onPause()
        // onCreate always runs before onPause and onResume, so the lateinit model is already set
        // when these run.
        model.onStop()
    }

    override fun onResume()
    {
        super.onResume()
        model.onStart()

        // Runs on every resume, so returning to this screen records another view.
        ServiceLocator.getCallHandler().trackScreenView("/Settings/Appearance")
    }

    override fun isWakeLockRequired(): Boolean
    {
        return true
    }

    override fun onSupportNavigateUp(): Boolean
    {
        // Closes this screen instead of navigating to a parent; returning true reports the up
        // action as handled.
        finish()
        return true
    }

    private lateinit var model: SettingsAppearanceViewModel
}
