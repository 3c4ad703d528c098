/*
 * Mirrors an observed Boolean onto the button, then installs a fresh CheckedChangeListener that
 * sends later toggles back through this observer's fields.
 */
package com.seldezo.ui.settings

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

internal class CheckBoxObserver(
    val checkBox: CompoundButton,
    val enabledData: LiveData<*>?,
    val checkedData: MutableLiveData<Boolean>,
    val onChange: ((Boolean) -> Unit)?) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val checkValue = value as Boolean
        // Cleared first so the programmatic change is not echoed back through the listener.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = checkValue
        checkBox.setOnCheckedChangeListener(CheckedChangeListener(this))
    }
}
