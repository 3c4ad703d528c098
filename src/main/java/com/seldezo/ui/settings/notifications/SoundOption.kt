/*
 * Ties one sound file name to a Setting. isSelected is true only when the setting holds that name,
 * so a null setting gives false. select writes the name, then passes the setting to the listener.
 */
package com.seldezo.ui.settings.notifications

import com.seldezo.client.core.Alerter
import com.seldezo.client.core.Setting

class SoundOption(
    val soundLocalizationKey: String,
    private val soundFileName: String,
    private val setting: Setting?
) {

    val isSelected: Boolean
        get() = soundFileName == setting?.value as String?

    fun select(listener: Alerter?) {
        setting?.apply {
            value = soundFileName
            listener?.onEvent(this)
        }
    }

}
