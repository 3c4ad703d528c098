/*
 * Array adapter for settings spinners that uses separate layouts for the closed view and the
 * drop-down. setItems replaces all items and then refreshes.
 */
package com.seldezo.ui.settings

import android.content.Context
import android.widget.ArrayAdapter
import net.beltator.R

open class SettingsSpinnerAdapter(context: Context): ArrayAdapter<CharSequence>(context, R.layout.spinner_view_item) {

    init {
        setDropDownViewResource(R.layout.spinner_drop_item)
    }

    fun setItems(items: List<CharSequence>) {
        clear()
        for (item in items) {
            add(item)
        }
        notifyDataSetChanged()
    }
}
