/*
 * Binds a switch row to a SwitchItemViewModel. The title, checked and enabled states are copied
 * from the model's LiveData on bind and then kept current by observers that onUnbind removes.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import net.beltator.R

class SwitchItemViewHolder(
    private val lifecycle: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup,
) : SettingsViewHolder(inflater.inflate(R.layout.settings_switch_item, parent, false)) {

    /**
     * The inflated root itself must be a CompoundButton, or construction throws
     * ClassCastException.
     */
    val switchView = itemView as CompoundButton

    override fun onUnbind(item: Any?) {
        val i = item as SwitchItemViewModel
        i.titleData.removeObservers(lifecycle)
        i.checkedData.removeObservers(lifecycle)
    }

    override fun onBind(item: Any?) {
        val i = item as SwitchItemViewModel?
        switchView.text = i?.titleData?.getValue()
        // A null item or an unset value leaves the switch unchecked.
        switchView.isChecked = i?.checkedData?.getValue() == true
        switchView.isEnabled = i?.enabledData?.getValue() != true

        i?.titleData?.observe(lifecycle, Observer { switchView.text = it })
        i?.checkedData?.observe(lifecycle, Observer { switchView.isChecked = it == true })
        i?.enabledData?.observe(lifecycle, Observer { switchView.isEnabled = it != true })
    }
}
