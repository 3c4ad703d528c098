/*
 * Shows the view model's item list in a RecyclerView by mapping each item's class to a view type
 * and each view type to a holder, then hands binding to SettingsViewHolder.bind. Every change to
 * items triggers notifyDataSetChanged, so the whole list is redrawn.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

class NotificationSettingsAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: SettingsNotificationsViewModel
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        viewModel.items.observe(lifecycleOwner) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        val items = viewModel.items.value
        return items?.size ?: 0
    }

    /**
     * The checks run in this order. For example, a SectionItem yields 0 and so gets a
     * SectionViewHolder. A null list, an out-of-range index or an unknown class yields -1, which
     * onCreateViewHolder rejects by throwing.
     */
    override fun getItemViewType(i: Int): Int {
        val items = viewModel.items.value ?: return -1
        val item = items.getOrNull(i) ?: return -1

        return when (item) {
            is SectionItem -> 0
            is SoundSettingViewModel -> 2
            is VolumeViewModel -> 1
            is SwitchItemViewModel -> 3
            is SoundChoiceItem -> 4
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Every holder created below must be a SettingsViewHolder, or this cast throws.
        val holder = holder as SettingsViewHolder
        val items = viewModel.items.value
        holder.bind(items?.getOrNull(i))
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (i) {
            0 -> SectionViewHolder(lifecycleOwner, inflater, parent)
            1 -> VolumeViewHolder(lifecycleOwner, inflater, parent)
            2 -> SoundItemViewHolder(lifecycleOwner, inflater, parent)
            3 -> SwitchItemViewHolder(lifecycleOwner, inflater, parent)
            4 -> SpinnerViewHolder(lifecycleOwner, inflater, parent)
            else -> throw IllegalArgumentException("Got invalid item type for view")
        }
    }
}
