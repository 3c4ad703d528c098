/*
 * Pushes a compound button's check changes into a Boolean LiveData and an optional callback.
 */
package com.seldezo.ui.viewmodel

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Check change listener: updates internal value and optionally calls an external listener.
 */
internal class CheckChangeListener(
    private var guardSource: LiveData<Boolean>?,
    private var valueTarget: MutableLiveData<Boolean>,
    private var listener: ((Boolean)->Unit)?
)
    : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        // The write is skipped only when the guard's value is true; a null guard or null value
        // lets it through.
        if (guardSource?.value != true) {
            valueTarget.value = checked
        }
        // The callback runs even when the write was skipped.
        listener?.invoke(checked)
    }
}
