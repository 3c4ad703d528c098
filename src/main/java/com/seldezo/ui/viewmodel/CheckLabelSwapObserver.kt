package com.seldezo.ui.viewmodel

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.seldezo.ui.settings.SettingsActivity

/**
 * Check button hint change observer (to change label when a hint is changed).
 */
internal class CheckLabelSwapObserver(
    private var button: CompoundButton,
    private var activity: SettingsActivity,
    private var valueSource: LiveData<String>,
    private var checkedSource: LiveData<Boolean>?
)
    : Observer<String?> {

    /**
     * Here the changed value is the second text argument and valueSource supplies the first, so a
     * hint change rebuilds the same label.
     */
    override fun onChanged(value: String?) {
        button.text = activity.createControlText(button, valueSource.value, value, checkedSource?.value)
    }
}
