/*
 * Writes a toggle into checkedData unless enabledData holds true (an absent or null value still
 * writes), then passes it to onChange if set.
 */
package com.seldezo.ui.settings

import android.widget.CompoundButton

internal class CheckedChangeListener(private val owner: CheckBoxObserver): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (owner.enabledData?.value as Boolean? != true) {
            owner.checkedData.value = isChecked
        }
        owner.onChange?.invoke(isChecked)
    }
}
