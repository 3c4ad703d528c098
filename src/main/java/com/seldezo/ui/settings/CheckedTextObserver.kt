/*
 * Enables the button only when the observed value is false and enabledData is not false. If
 * textData exists, it then asks the activity to rebuild the label from the text, hint and icon
 * values.
 */
package com.seldezo.ui.settings

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class CheckedTextObserver(
    private val activity: SettingsActivity,
    private val button: CompoundButton,
    private val enabledData: LiveData<*>?,
    private val textData: LiveData<*>?,
    private val hintData: LiveData<*>?,
    private val iconData: LiveData<*>): Observer<Any?> {

    // Called when a change notification is received from the source LiveData property.
    override fun onChanged(value: Any?) {
        // A null observed value disables the button, while an absent enabledData or a null value
        // in it does not block enabling.
        button.isEnabled = value as Boolean? == false && enabledData?.value as Boolean? != false
        if (textData != null) {
            button.text = activity.createControlText(
                button,
                textData.value as CharSequence?,
                hintData?.value as String?,
                iconData.value as Boolean?
            )
        }
    }
}
