package com.seldezo.ui.settings.audio

import androidx.lifecycle.Observer

/**
 * Observer that keeps the activity's title in sync with the observed text.
 */
internal class TitleObserver(

        /** Reference to the activity whose title we're setting. */
        private val activity: SettingsAudioActivity

) : Observer<String> {

    /**
     * Handle an update to the target variable, which is a string containing the title
     * of the audio settings activity window.
     *
     * @param title	New title of the activity.
     */
    override fun onChanged(title: String?) {
        // LiveData delivers changes on the main thread, so the title is set directly. A null title
        // is passed through unchanged.
        activity.title = title
    }
}
