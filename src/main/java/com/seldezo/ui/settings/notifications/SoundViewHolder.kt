/*
 * Binds a SoundItemViewModel to a row with a summary text and a radio button that marks the
 * selected sound. onBind shows the current values, then observes enabled and summary so later
 * changes update the row, and sets a click listener. onUnbind removes both observers and must
 * receive the item that was bound.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import net.beltator.R

class SoundViewHolder(
    private val lifecycleOwner: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup
) : SettingsViewHolder(
    inflater.inflate(
        R.layout.settings_notification_sound_item,
        parent,
        false
    )
) {
    internal val textView = itemView.findViewById<TextView>(R.id.text)
    private val radioButton = itemView.findViewById<RadioButton>(R.id.radio)

    override fun onBind(item: Any?) {
        val data = item as SoundItemViewModel?
        setChecked(data?.enabled?.value)
        data?.enabled?.observe(lifecycleOwner, ToggleObserver(1, this))
        textView.text = data?.summary?.value
        data?.summary?.observe(lifecycleOwner, SettingsChangeObserver(9, this))
        itemView.setOnClickListener(SettingsClickListener(6, data))
    }

    override fun onUnbind(item: Any?) {
        val data = item as SoundItemViewModel
        data.summary.removeObservers(lifecycleOwner)
        data.enabled.removeObservers(lifecycleOwner)
    }

    internal fun setChecked(checked: Boolean?) {
        // Null counts as unchecked, and an unchecked button becomes INVISIBLE so its space stays
        // reserved.
        radioButton.isChecked = checked == true
        radioButton.visibility =
            (if (radioButton.isChecked) View.VISIBLE else View.INVISIBLE)
    }
}
