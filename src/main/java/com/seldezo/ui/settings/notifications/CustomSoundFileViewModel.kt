/*
 * Backs one custom sound file row. The enabled value mirrors whether the option is selected, and
 * the file's error becomes a localized message. Delete runs in two steps: requestDelete raises
 * confirming, then confirmDelete lowers it and asks notification settings to remove the file path.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

class CustomSoundFileViewModel(
    environment: SettingsEnvironment,
    private val fileInfo: SoundInfo,
    private val setting: SoundOption,
    builtIn: Boolean = false
) : SettingsPresenter(environment) {
    private val fileName = fileInfo.name
    @JvmField
    val enabled = MutableLiveData<Boolean>()
    @JvmField
    val errorMessage = MutableLiveData<String?>()
    /**
     * Built-in files are never removable, and the flag is fixed at construction.
     */
    private val removable = !builtIn
    private val confirming = MutableLiveData<Boolean>()

    val deleteButtonText = getSetting("button_delete")

    init {
        // Seeds confirming, enabled and errorMessage so the LiveData hold values before any view
        // binds.
        onDeactivate()
    }

    /**
     * Equality and hash depend only on fileInfo, so two models for the same file compare equal
     * whatever their setting or builtIn flag.
     */
    override fun equals(other: Any?) = other is CustomSoundFileViewModel && fileInfo == other.fileInfo

    override fun hashCode() = fileInfo.hashCode()

    override fun onDeactivate() {
        confirming.setValueIfChanged(false)
        enabled.setValueIfChanged(setting.isSelected)
        onRelease()
    }

    override fun onRelease() {
        // TOO_LARGE and INVALID get a message; any other error, or no error, yields null, which
        // clears an earlier message.
        val message = fileInfo.error?.let {
            when (it) {
                ErrorType.TOO_LARGE -> getSetting("options_alert_error_size")
                ErrorType.INVALID -> getSetting("options_alert_error_format")
                else -> null
            }
        }
        errorMessage.setValueIfChanged(message)
    }

    fun getEnabled() = enabled

    fun delete() {
        // Files with any error are skipped; otherwise the option is selected through the alert
        // player.
        if (fileInfo.error != null) {
            return
        }

        setting.select(environment.alertPlayer)
    }

    fun requestDelete(): Boolean {
        // Assigned through value, which notifies observers even if confirming is already true.
        confirming.value = true
        return true
    }

    fun confirmDelete() {
        confirming.setValueIfChanged(false)
        // If notificationSettings is null nothing is deleted, though confirming has still been
        // reset.
        environment.notificationSettings?.deleteSound(fileInfo.filePath)
    }

    fun getErrorMessage() = errorMessage

    fun getConfirming() = confirming

    fun getRemovable() = removable

    fun getFileName() = this.fileName
}
