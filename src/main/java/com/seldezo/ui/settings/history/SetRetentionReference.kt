/*
 * Passes each Int it is called with to the activity's attemptSetRetention.
 */
package com.seldezo.ui.settings.history

class SetRetentionReference(private val activity: SettingsHistoryActivity) : Function1<Int, kotlin.Unit> {
    override fun invoke(value: Int) {
        activity.attemptSetRetention(value)
    }
}
