package com.seldezo.ui.viewmodel

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Observer that synchronizes view value (check-box or switch) with a LiveData object;
 * user changes are passed back through a check change listener.
 */
internal class CheckedSyncObserver(
    private var button: CompoundButton,
    private var checkedSource: LiveData<Boolean>,
    private var valueTarget: MutableLiveData<Boolean>,
    private var listener: ((Boolean)->Unit)?
)
    : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        // Detaching the listener first keeps this programmatic change from being written back to
        // valueTarget or reported to the listener.
        button.setOnCheckedChangeListener(null)
        button.isChecked = value
        // checkedSource is passed as the guard, so user toggles are not stored while it holds
        // true.
        button.setOnCheckedChangeListener(CheckChangeListener(checkedSource, valueTarget, listener))
    }
}
