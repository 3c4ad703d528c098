/*
 * Copies each title emitted by the model onto the activity's title, null included.
 */
package com.seldezo.ui.settings.root

import androidx.lifecycle.Observer

class SettingsRootTitleObserver(private val activity: SettingsRootActivity) : Observer<String> {
    override fun onChanged(title: String?) {
        activity.setTitle(title)
    }
}
