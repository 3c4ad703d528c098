/*
 * Presenter for the alert volume setting. volumeData is linked to the alertsVolume config entry
 * through observeConfig and bindConfig, titleData holds the setting title, and valueTextData shows
 * the stored volume as a locale-formatted number.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter
import java.text.NumberFormat

class VolumeViewModel(environment: SettingsEnvironment) : SettingsPresenter(environment) {

    val titleData = MutableLiveData<String>()
    val valueTextData = MutableLiveData<String>()
    val volumeData = MutableLiveData<Int>()

    private val volumeStatusData = MutableLiveData<Boolean>()

    /**
     * Upper bound of the seek bar in VolumeViewHolder.
     */
    val maxVolume = 100

    /**
     * Declared before init so the entry already exists when init binds it.
     */
    private val volumeEntry = environment.appSettings.alertsVolume().apply {
        addObserver(createObserver(DeferredAction(0, this@VolumeViewModel)))
    }

    init {
        observeConfig(volumeData, volumeEntry)
        onDeactivate()
    }

    // Local listener from VolumeChangeListener
    fun setVolume(newVolume: Int) {
        volumeData.setValue(newVolume)
    }

    override fun onDeactivate() {
        bindConfig(volumeData, volumeStatusData, volumeEntry)
        onRelease()
    }

    override fun onRelease() {
        titleData.setValueIfChanged(getSetting("alerts_volume_title"))
        // Formatted with the default locale, e.g. 75 becomes "75".
        val volumeText = NumberFormat.getInstance().format(volumeEntry.value)
        valueTextData.setValueIfChanged(volumeText)
    }

    override fun onCleared() {
        super.onCleared()
        volumeEntry.register()
    }
}
