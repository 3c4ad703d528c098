/*
 * Rebuilds a compound button's text through the settings activity whenever an observed string
 * changes.
 */
package com.seldezo.ui.viewmodel

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.seldezo.ui.settings.SettingsActivity

/**
 * Check button label observer.
 */
internal class CheckLabelObserver(
    private var button: CompoundButton,
    private var activity: SettingsActivity,
    private var labelSource: LiveData<String>?,
    private var checkedSource: LiveData<Boolean>?
)
    : Observer<String?> {

    override fun onChanged(value: String?) {
        // Passes the new value together with the label and checked values read at call time, since
        // those sources are only read here, not observed.
        button.text = activity.createControlText(button, value, labelSource?.value, checkedSource?.value)
    }
}
