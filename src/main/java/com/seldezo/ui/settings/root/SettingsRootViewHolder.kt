package com.seldezo.ui.settings.root

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * Uses a generic binding so both row layouts share this holder. Pending bindings run immediately,
 * so a recycled row never shows the previous item.
 */
class SettingsRootViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: SettingsRootItem) {
        // Data binding variable id of the layout's item
        binding.setVariable(1, item)
        binding.executePendingBindings()
    }
}
