/*
 * Observer that passes an IconState to one button of a SoundItemViewHolder: kind VIBRATE picks
 * vibrateButton, INFO picks soundButton and EDIT picks detailsButton. A target or value of another
 * type fails its cast, and any other kind throws NullPointerException.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.Observer

class ButtonStateObserver(val kind: Int, val target: Any) : Observer<Any> {

    companion object {

        const val VIBRATE = 0
        const val INFO = 1
        const val EDIT = 2

    }

    override fun onChanged(value: Any?) {
        when (kind) {
            VIBRATE -> (target as SoundItemViewHolder).apply {
                updateButton(vibrateButton, value as IconState)
            }
            INFO -> (target as SoundItemViewHolder).apply {
                updateButton(soundButton, value as IconState)
            }
            EDIT -> (target as SoundItemViewHolder).apply {
                updateButton(detailsButton, value as IconState)
            }
            else -> throw NullPointerException()
        }
    }

}
