/*
 * Shows the view model's items list in a RecyclerView and picks a holder type from each item's
 * runtime class. getItemViewType maps an item to a number, onCreateViewHolder maps that number
 * back to a holder class, and onBindViewHolder hands the item to the holder's bind. The list is
 * read fresh from the LiveData on each call.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

class SettingsNotificationsAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: AlertSettingsViewModel
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Observers are tied to lifecycleOwner, so LiveData drops them when that owner is destroyed.
     */
    init {
        viewModel.items.observe(lifecycleOwner, AdapterRefreshObserver(AdapterRefreshObserver.ITEMS, this))
        viewModel.selectedIndex.observe(lifecycleOwner, DispatchingObserver(DispatchingObserver.ITEM_SELECTION, this))
        viewModel.headerRemoved.observe(lifecycleOwner, DispatchingObserver(DispatchingObserver.ITEM_UNSELECTED, this))
    }

    /**
     * A null list counts as empty, so no rows appear until items is set.
     */
    override fun getItemCount(): Int {
        return viewModel.items.value?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        val item = viewModel.items.value?.getOrNull(position)
        // Unknown classes and positions with no entry give -1, which onCreateViewHolder rejects
        // with IllegalArgumentException.
        return when (item) {
            is SectionItem -> 0
            is SoundItemViewModel -> 2
            is CustomSoundItem -> 3
            is CustomSoundFileViewModel -> 4
            is ResetToDefaultViewModel -> 5
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SettingsViewHolder).apply {
            // The holder must implement SettingsViewHolder. A null item is passed when the
            // position has no entry.
            bind(viewModel.items.value?.getOrNull(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // These numbers must stay in step with getItemViewType.
        return when (viewType) {
            0 -> {
                SectionViewHolder(lifecycleOwner, inflater, parent)
            }
            2 -> {
                SoundViewHolder(lifecycleOwner, inflater, parent)
            }
            3 -> {
                CustomSoundInfoViewHolder(lifecycleOwner, inflater, parent)
            }
            4 -> {
                CustomSoundViewHolder(lifecycleOwner, inflater, parent)
            }
            5 -> {
                ButtonViewHolder(lifecycleOwner, inflater, parent)
            }
            else -> {
                throw IllegalArgumentException("Got invalid item type for view")
            }
        }
    }

}
