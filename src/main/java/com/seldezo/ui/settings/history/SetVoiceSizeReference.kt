/*
 * Passes each Int it is called with to the activity's attemptSetVoiceSize.
 */
package com.seldezo.ui.settings.history

class SetVoiceSizeReference(private val activity: SettingsHistoryActivity) : Function1<Int, kotlin.Unit> {
    override fun invoke(value: Int) {
        activity.attemptSetVoiceSize(value)
    }
}
