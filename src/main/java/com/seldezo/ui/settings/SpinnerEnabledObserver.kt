package com.seldezo.ui.settings

import android.widget.Spinner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * An observer for Boolean LiveData properties that want to set
 * [android.widget.Spinner.setEnabled].
 */
class SpinnerEnabledObserver(
    private val mode: Int,
    private val spinner: Spinner,
    private val liveData: LiveData<*>?,
    private val adapter: SettingsSpinnerAdapter) : Observer<Any?> {

    // Called when a change notification is received from the source LiveData property.
    override fun onChanged(value: Any?) {
        // The observed value must be a non-null Boolean; any mode other than 0 to 3 throws.
        when (mode) {
            0, 1, 2, 3 -> {
                value as Boolean
            }
            else -> throw NullPointerException()
        }
        // Modes 1 and 3 enable the spinner on true, modes 0 and 2 on false.
        val expected = mode == 1 || mode == 3
        // Example: mode 1, value true, liveData null and one adapter item give an enabled spinner.
        // An equal liveData value or an empty adapter disables it.
        if (value == expected) {
            spinner.isEnabled = liveData?.value as Boolean? != expected && !adapter.isEmpty
        } else {
            spinner.isEnabled = false
        }
    }
}
