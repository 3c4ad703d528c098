/*
 * Shows settings root items in a RecyclerView. It picks a normal or highlighted row layout from
 * each item's isHighlighted flag and binds every row through SettingsRootViewHolder.
 */
package com.seldezo.ui.settings.root

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import net.beltator.R

class SettingsRootAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<SettingsRootItem> = emptyList()

    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_HIGHLIGHTED = 1
    }

    /**
     * Replaces the whole list by reference and redraws every row, with no per-item change
     * tracking.
     */
    fun setItems(items: List<SettingsRootItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) =
        if (!items[position].isHighlighted)
            TYPE_NORMAL
        else
            TYPE_HIGHLIGHTED

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettingsRootViewHolder).bind(items[position])
    }

    /**
     * Any view type other than TYPE_HIGHLIGHTED inflates the normal layout, e.g. 0 gives
     * settings_item and 1 gives settings_item_highlighted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SettingsRootViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                if (viewType != TYPE_HIGHLIGHTED) R.layout.settings_item else R.layout.settings_item_highlighted,
                parent,
                false
            )
        )
}
