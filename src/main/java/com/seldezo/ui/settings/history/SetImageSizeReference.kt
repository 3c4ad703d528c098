/*
 * Passes each Int it is called with to the activity's attemptSetImageSize.
 */
package com.seldezo.ui.settings.history

class SetImageSizeReference(private val activity: SettingsHistoryActivity) : Function1<Int, kotlin.Unit> {
    override fun invoke(value: Int) {
        activity.attemptSetImageSize(value)
    }
}
