package com.seldezo.ui

import android.view.View
import android.widget.AdapterView

/**
 * OnItemLongClickListener that forwards long clicks to the [HistoryPanel].
 *
 * @param owner the [HistoryPanel] that hosts the list view.
 */
internal class ItemLongClickListener(private val owner: HistoryPanel) : AdapterView.OnItemLongClickListener {

    /**
     * Handles a long click on the list item; the item id is passed on as an int.
     * Always consumes the event.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        // toInt keeps only the low 32 bits, so ids outside the Int range wrap around.
        HistoryPanel.handleItemLongClick(owner, id.toInt())
        // Returning true consumes the long click, so no ordinary item click follows it.
        return true
    }
}
