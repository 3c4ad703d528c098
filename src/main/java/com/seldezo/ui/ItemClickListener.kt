package com.seldezo.ui

import android.view.View
import android.widget.AdapterView

/**
 * Forwards list item clicks to [EmojiPicker] by item id.
 */

internal class ItemClickListener(private val owner: EmojiPicker) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Passes the item id, not the position, narrowed to Int.
        owner.onItemClicked(id.toInt(), view)
    }
}
