/*
 * Function object that opens SettingsNotificationsDetailActivity from the given activity, passing
 * the setting title and config entry as intent extras.
 */
package com.seldezo.ui.settings.notifications

import android.content.Intent
import com.seldezo.platform.AppGlobals

internal class SettingsDetailLauncher(
    private val activity: SettingsNotificationsActivity,
) : (String, String) -> Unit {

    override fun invoke(settingTitle: String, configEntry: String) {
        // The intent is built with the application context but started through the activity.
        val context = AppGlobals.getContext()
        val intent = Intent(context, SettingsNotificationsDetailActivity::class.java)
        intent.putExtra("com.seldezo.settings.notifications.SETTING_TITLE", settingTitle)
        intent.putExtra("com.seldezo.settings.notifications.CONFIG_ENTRY", configEntry)
        activity.startActivity(intent)
    }
}
