/*
 * Builds the info text for custom alert sounds and gates the sound picker behind a permission
 * check. The message is a localized template with the sound folder path and a size filled in; it
 * is set at construction and refreshed on deactivate. performIfPermitted hands the callback to the
 * environment at once, or records a pending request that resumeAfterPermission completes later.
 */
package com.seldezo.ui.settings.notifications

import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.seldezo.platform.SystemInformation
import com.seldezo.ui.ImagePickCallback
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter

class CustomSoundItem(environment: SettingsEnvironment, private val localizationKey: String, private val callback: ImagePickCallback) :
    SettingsPresenter(environment) {
    /**
     * Set when the check fails and cleared by resumeAfterPermission, so each denied request hands
     * the callback over at most once.
     */
    private var pendingPermissionAction = false

    val message = MutableLiveData<String>()
    val path: String =

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            getSetting("options_alert_sounds_path_legacy")
        }
        else {
            getSetting("options_alert_sounds_path").replace("%package%", SystemInformation.getPackageName(), false)
        }

    init {
        onRelease()
    }

    fun performIfPermitted(checkPermission: () -> Boolean) {
        if (!checkPermission()) {
            pendingPermissionAction = true
            return
        }

        environment.setController(callback)
    }

    override fun onDeactivate() {
        onRelease()
    }

    override fun onRelease() {
        // %size% gets 1024 × 1024 formatted by the config, or an empty string when config is null.
        message.setValueIfChanged(getSetting(localizationKey).replace("%link%", path, false)
            .replace(
                "%size%",
                environment.config?.formatTimeWithUnits(1024L * 1024L, 0).orEmpty(),
                false
            )
        )
    }

    fun resumeAfterPermission() {
        if (!pendingPermissionAction) {
            return
        }

        pendingPermissionAction = false
        environment.setController(callback)
    }
}
