/*
 * Enables a compound button when an observed Boolean is false, and rebuilds its text from label,
 * subtitle and checked sources.
 */
package com.seldezo.ui.viewmodel

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.seldezo.ui.settings.SettingsActivity

/**
 * Check button enable and label observer.
 */
internal class CheckStateLabelObserver(
    private var button: CompoundButton,
    private var enabledSource: LiveData<Boolean>?,
    private var labelSource: LiveData<String>?,
    private var activity: SettingsActivity,
    private var subtitleSource: LiveData<String>?,
    private var checkedSource: LiveData<Boolean>
)
    : Observer<Boolean?> {

    override fun onChanged(value: Boolean?) {
        // Only an observed false can enable, and the enabled source blocks only on false, so false
        // with a null enabled source enables.
        button.isEnabled = value == false && enabledSource?.value != false
        // Without a label source the button text stays unchanged.
        labelSource?.let {
            button.text = activity.createControlText(button, it.value, subtitleSource?.value, checkedSource.value)
        }
    }
}
