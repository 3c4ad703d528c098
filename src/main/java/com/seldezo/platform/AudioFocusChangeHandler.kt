package com.seldezo.platform

import android.media.AudioManager
import com.seldezo.ui.AudioFocusHandler

/**
 * Hears the audio focus changes of the focus the audio router holds while PTT audio plays. The
 * router asks for focus again on its next route update, so a change is only recorded in the log.
 */
internal class AudioFocusChangeHandler(private val router: AudioRouter) : AudioFocusHandler() {
    override fun onFocusChanged(focus: Int) {
        val text = when (focus) {
            AudioManager.AUDIOFOCUS_GAIN -> "gained"
            AudioManager.AUDIOFOCUS_LOSS -> "lost"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "lost for a while"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "lost, ducking"
            else -> "changed ($focus)"
        }
        ServiceLocator.getFileStore().info("(AUDIO) Audio focus $text")
    }
}
