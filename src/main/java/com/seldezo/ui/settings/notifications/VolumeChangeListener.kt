/*
 * SeekBar listener that pushes progress to the holder's VolumeViewModel through setVolume. With a
 * callback, each step of a drag goes to the callback, and the model is updated only on release.
 * Without a callback, every progress change goes straight to the model.
 */
package com.seldezo.ui.settings.notifications

import android.widget.SeekBar

class VolumeChangeListener(
    private val onChanged: ((Int) -> Unit)?,
    private val holderProvider: VolumeViewHolder,
) : SeekBar.OnSeekBarChangeListener {

    private var tracking = false

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (tracking) {
            if (onChanged != null) {
                onChanged.invoke(progress)
                return
            }
        }
        // Reached when no drag is in progress, or when there is no callback.
        val viewModel = holderProvider.item as VolumeViewModel?
        viewModel?.setVolume(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        tracking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        tracking = false
        if (onChanged != null && seekBar != null) {
            val volume = seekBar.progress
            val viewModel = holderProvider.item as VolumeViewModel?
            viewModel?.setVolume(volume)
        }
    }
}
