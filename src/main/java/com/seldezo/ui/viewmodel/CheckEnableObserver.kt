/*
 * Enables a compound button from an observed Boolean while another LiveData does not read true.
 */
package com.seldezo.ui.viewmodel

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Check button enable observer.
 */
internal class CheckEnableObserver(
    private var button: CompoundButton,
    private var checkedSource: LiveData<Boolean>?
)
    : Observer<Boolean?> {

    override fun onChanged(value: Boolean?) {
        // Null counts as not true on both sides, so observed true with a null checked value
        // enables the button.
        button.isEnabled = value == true && checkedSource?.value != true
    }
}
