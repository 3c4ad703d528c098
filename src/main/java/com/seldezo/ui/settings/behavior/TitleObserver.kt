/*
 * Copies each emitted string into the activity's title, including null.
 */
package com.seldezo.ui.settings.behavior

import androidx.lifecycle.Observer

internal class TitleObserver(private val activity: SettingsBehaviorActivity) : Observer<String> {
    override fun onChanged(value: String?) {
        activity.title = value
    }
}
