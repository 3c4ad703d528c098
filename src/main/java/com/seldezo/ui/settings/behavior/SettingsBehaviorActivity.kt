/*
 * Shows the behavior settings screen and binds each switch, spinner, text and group view to
 * LiveData on a BehaviorSettingsViewModel. onCreate gets the model, hands it to the data binding,
 * keeps it in a field, and wires every control through the setup helpers of SettingsActivity.
 * onResume then refreshes the model and tracks the screen, so the field must already be set by
 * onCreate.
 */
package com.seldezo.ui.settings.behavior

import common.analytics.events.screens.trackScreen
import android.os.Bundle
import android.widget.Button
import androidx.core.widget.TextViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.beltator.shared.databinding.ActivitySettingsBehaviorBinding
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.MediaUtils
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.ViewHelper
import com.seldezo.ui.SeldezoBase
import com.seldezo.ui.settings.SettingsActivity
import com.seldezo.ui.settings.SettingsSpinnerAdapter
import net.beltator.R

class SettingsBehaviorActivity : SettingsActivity() {
    private lateinit var model: BehaviorSettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory builds the view model, and ViewModelProvider keeps that instance across
        // configuration changes.
        val model = ViewModelProvider(this, BehaviorSettingsViewModelFactory()).get(BehaviorSettingsViewModel::class.java)
        DataBindingUtil.setContentView<ActivitySettingsBehaviorBinding>(this, R.layout.activity_settings_behavior).let {
            it.model = model
        }
        // Stored in the lateinit field only after binding; onResume reads it, and reading it
        // before onCreate would throw.
        this.model = model
        // Follows the activity lifecycle, so title updates stop once the activity is destroyed.
        model.title.observe(this, TitleObserver(this))
        setupSwitch(findViewById(R.id.autoStartSwitch), model.runOnStartup, model.runOnStartupTitle, null, model.runOnStartupEnabled)
        setupSpinner(findViewById(R.id.activateContactSpinner), SettingsSpinnerAdapter(this), model.activate, model.activateOptions, model.activateEnabled)
        setupTextView(findViewById(R.id.activateContactTitle), model.activateTitle, null, null, model.activateEnabled)
        setupSwitch(findViewById(R.id.showOnIncomingSwitch), model.showOnIncoming, model.showOnIncomingTitle, null, model.showOnIncomingEnabled)
        // Unlike most switches, this one passes a sixth LiveData that tracks availability
        // separately from enabled; the push audio switch does the same.
        setupSwitch(findViewById(R.id.wakeOnIncomingSwitch), model.showOnIncomingDisplayOn, model.showOnIncomingDisplayOnTitle, null, model.showOnIncomingDisplayOnEnabled, model.showOnIncomingDisplayOnAvailable)
        setupSwitch(findViewById(R.id.autoBusyOnSilentSwitch), model.autoBusy, model.autoBusyTitle, null, model.autoBusyEnabled)
        setupSwitch(findViewById(R.id.autoAvailableOnSendSwitch), model.autoAvailable, model.autoAvailableTitle, null, model.autoAvailableEnabled)
        setupSwitch(findViewById(R.id.saveCameraPhotosSwitch), model.saveCameraPhotos, model.saveCameraPhotosTitle, null, model.saveCameraPhotosEnabled)
        setupSwitch(findViewById(R.id.useSystemCameraSwitch), model.useSystemCamera, model.useSystemCameraTitle, null, model.useSystemCameraEnabled)
        // The push group's visibility comes from its section title text, not from a separate flag.
        setupView(findViewById(R.id.pushNotificationsGroup), getTextVisibilityLiveData(model.pushSectionTitle))
        setupSwitch(findViewById(R.id.pushNotificationsSwitch), model.push, model.pushTitle, null, model.pushEnabled)
        setupSwitch(findViewById(R.id.startOnIncomingAudioSwitch), model.pushAudio, model.pushAudioTitle, null, model.pushAudioEnabled, model.pushAudioAvailable)

        val iconSize = ViewHelper.dimen(R.dimen.warning_icon_size)
        // One drawable is loaded once and set as the start icon on both warning texts.
        val warningIcon = ImageLoaderFacade.loadDrawableWithFlags("ic_alert", IconStyle.ORANGE, iconSize)
        TextViewCompat.setCompoundDrawablesRelative(findViewById(R.id.batteryOptimizationsWarning), warningIcon, null, null, null)
        TextViewCompat.setCompoundDrawablesRelative(findViewById(R.id.drawOverlaysWarning), warningIcon, null, null, null)

        val activity = SeldezoBase.getInstance()
        // The width is the smaller of the profile picture size and the shorter screen side, minus
        // padding on both sides: with a 200 picture size, a 1080 by 1920 screen and 16 padding,
        // min(200, 1080) - 32 gives 168.
        val imageWidth = minOf(ViewHelper.dimen(R.dimen.profile_picture_size), minOf(MediaUtils.getOrientedWidth(activity), MediaUtils.getOrientedHeight(activity))) - ViewHelper.dimen(R.dimen.options_screen_padding) * 2
        ViewHelper.setLayoutWidth(findViewById<Button>(R.id.batteryOptimizationsButton), imageWidth)
        ViewHelper.setLayoutWidth(findViewById<Button>(R.id.drawOverlaysButton), imageWidth)
        // The battery button uses listener id 0 and the overlay button id 1, each holding this
        // activity.
        findViewById<Button>(R.id.batteryOptimizationsButton).setOnClickListener(BehaviorClickListener(0, this))
        findViewById<Button>(R.id.drawOverlaysButton).setOnClickListener(BehaviorClickListener(1, this))

        setupView(findViewById(R.id.workingInBackgroundGroup), getTextVisibilityLiveData(model.workingInBackgroundTitle))
        // The battery and overlay groups show or hide from their own LiveData, independent of the
        // background section title.
        setupView(findViewById(R.id.batteryOptimizationsGroup), model.batteryOptimizationOn)
        setupTextView(findViewById(R.id.batteryOptimizationsWarning), model.batteryOptimizationOnText)
        setupTextView(findViewById(R.id.batteryOptimizationsButton), model.batteryOptimizationDisableText)
        setupView(findViewById(R.id.drawOverlaysGroup), model.drawOverlaysOff)
        setupTextView(findViewById(R.id.drawOverlaysWarning), model.drawOverlaysOffText)
        setupTextView(findViewById(R.id.drawOverlaysButton), model.drawOverlaysEnableText)
        setupSwitch(findViewById(R.id.alwaysOn), model.alwaysOn, model.alwaysOnTitle, null, model.alwaysOnEnabled)
    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, before the screen is
        // tracked.
        model.refresh()
        ServiceLocator.getCallHandler().trackScreen("/Settings/Behavior")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen on up navigation; returning true marks the event as handled.
        finish()
        return true
    }
}
