package com.seldezo.ui.settings

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * An observer for LiveData<Boolean> instances that sets the [View.setEnabled] property of
 * the target from the observed value and the optional [source] value.
 */
class EnabledObserver(
    private val mode: Int,
    private val target: Any?,
    private val source: LiveData<*>?) : Observer<Any?> {

    // The operation mode:
    // * 0: enabled when the observed value is true and the source value is not true;
    // * 1: enabled when the observed value is false and the source value is not false;
    // * 2, 3: enabled when the observed value is true and the source value is not true.

    // Called when a change notification is received from the source LiveData property.
    override fun onChanged(value: Any?) {
        // target must be a View, otherwise the cast throws. Any mode other than 0 to 3 throws.
        val view = target as View
        view.isEnabled = when (mode) {
            0 -> {
                // A null observed value counts as not true, so the view is disabled.
                value as Boolean? == true && source?.value as Boolean? != true
            }
            1 -> {
                // Unlike mode 0, a null observed value throws here.
                !(value as Boolean) && source?.value as Boolean? != false
            }
            2 -> {
                // Modes 2 and 3 give the same result as mode 0, but a null observed value throws.
                value as Boolean && source?.value as Boolean? != true
            }
            3 -> {
                value as Boolean && source?.value as Boolean? != true
            }
            else -> throw NullPointerException()
        }
    }
}
