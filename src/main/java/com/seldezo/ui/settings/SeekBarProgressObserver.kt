package com.seldezo.ui.settings

import android.widget.SeekBar
import androidx.lifecycle.Observer

/**
 * An observer for Int LiveData instances that want to set [SeekBar.setProgress] value to
 * the value of the LiveData.
 */
class SeekBarProgressObserver(
    private val mode: Int,
    private val seekBar: SeekBar) : Observer<Any?> {

    // Called when a change notification is received from the source LiveData property.
    override fun onChanged(value: Any?) {
        // Both modes set the progress the same way. A null or non-Int value throws, as does any
        // other mode.
        when (mode) {
            0 -> {
                seekBar.progress = value as Int
            }
            1 -> {
                seekBar.progress = value as Int
            }
            else -> throw NullPointerException()
        }
    }
}
