/*
 * View holder for the alert volume row. It shows the VolumeViewModel's title, value label and
 * volume on a SeekBar ranging from 0 to maxVolume, and keeps them current through observers that
 * onUnbind removes. Seek bar changes flow back to the model through VolumeChangeListener.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import net.beltator.R

class VolumeViewHolder(
    private val lifecycleOwner: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup,
) : SettingsViewHolder(inflater.inflate(R.layout.settings_notification_item_volume, parent, false)) {

    internal val titleView = itemView.findViewById<TextView>(R.id.alertsVolumeTitle)
    internal val labelView = itemView.findViewById<TextView>(R.id.alertsVolumeLabel)
    internal val seekBar = itemView.findViewById<SeekBar>(R.id.alertsVolumeSeekBar)

    init {
        // With no callback, every progress change, including the one set in onBind, is sent to
        // setVolume on the holder's current item.
        seekBar.setOnSeekBarChangeListener(VolumeChangeListener(null, this))
    }

    override fun onUnbind(item: Any?) {
        val i = item as VolumeViewModel
        i.titleData.removeObservers(lifecycleOwner)
        i.valueTextData.removeObservers(lifecycleOwner)
        i.volumeData.removeObservers(lifecycleOwner)
    }

    override fun onBind(item: Any?) {
        val i = item as VolumeViewModel?
        titleView.text = i?.titleData?.getValue()
        labelView.text = i?.valueTextData?.getValue()
        // Max is set before progress so progress is not clamped to an older max. A null item gives
        // 0 for both.
        seekBar.max = i?.maxVolume ?: 0
        seekBar.progress = i?.volumeData?.getValue() ?: 0

        i?.titleData?.observe(lifecycleOwner, Observer { titleView.text = it })
        i?.valueTextData?.observe(lifecycleOwner, Observer { labelView.text = it })
        i?.volumeData?.observe(lifecycleOwner, Observer { seekBar.progress = it ?: 0 })
    }
}
