/*
 * Binds a round button row to a ResetToDefaultViewModel: the label tracks the model's message
 * LiveData while bound, and clicks go to a SettingsClickListener built with code 0 and the model.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import net.beltator.R

class ButtonViewHolder(
    private val lifecycleOwner: LifecycleOwner,
    inflater: LayoutInflater,
    group: ViewGroup?,
) : SettingsViewHolder(inflater.inflate(R.layout.round_button_item, group, false)) {
    internal val button = itemView.findViewById<Button>(R.id.button)

    override fun onBind(item: Any?) {
        val i = item as ResetToDefaultViewModel?
        button.setOnClickListener(SettingsClickListener(0, i))
        button.text = i?.message?.getValue()

        // Applies later message changes to the label, so onUnbind has to remove it before the
        // holder is rebound.
        i?.message?.observe(lifecycleOwner, Observer { button.text = it })
    }

    override fun onUnbind(item: Any?) {
        val i = item as ResetToDefaultViewModel
        i.message.removeObservers(lifecycleOwner)
    }
}
