/*
 * Routes seek bar progress. While the user drags and onChange is set, each step goes only to
 * onChange, and the final position is written to data on release. In every other case, each change
 * is written to data directly.
 */
package com.seldezo.ui.settings

import android.widget.SeekBar
import androidx.lifecycle.MutableLiveData

class SeekBarListener(
    private val onChange: ((Int) -> Unit)?,
    private val data: MutableLiveData<Int>) : SeekBar.OnSeekBarChangeListener {

    private var ignoreChanges = false

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when {
            ignoreChanges && onChange != null -> {
                onChange.invoke(progress)
            }
            else -> {
                data.value = progress
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        ignoreChanges = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        ignoreChanges = false
        if (onChange != null && seekBar != null) {
            data.value = seekBar.progress
        }
    }
}
