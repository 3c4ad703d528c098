package com.seldezo.ui.settings

import android.widget.Adapter
import android.widget.Spinner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * An observer for Int? LiveData instances that want to set [Spinner] selection to the value of
 * the LiveData.
 */
class SpinnerSelectionObserver(
    private val mode: Int,
    private val spinner: Spinner,
    private val adapter: SettingsSpinnerAdapter,
    private val liveData: LiveData<*>) : Observer<Any?> {

    // Called when a change notification is received from the source LiveData property.
    override fun onChanged(value: Any?) {
        // The observed value must be an Int or null; any mode other than 0 or 1 throws. The
        // selection comes from liveData, not from value.
        when (mode) {
            0, 1 -> {
                value as Int?
            }
            else -> throw NullPointerException()
        }
        val selection = if (adapter.count > 0) {
            // Without a stored selection, nothing gets selected.
            liveData.value as Int? ?: Adapter.NO_SELECTION
        } else {
            // The adapter is empty.
            0
        }
        // With false, no selection animation is played.
        spinner.setSelection(selection, false)
    }
}
