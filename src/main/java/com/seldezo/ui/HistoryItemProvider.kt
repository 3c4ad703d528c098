/*
 * Turns a list position into a date header. A header row is copied, a message row gives a header
 * from its message timestamp converted to server time, and any other row or a missing adapter
 * gives null. Each header returned is a new non-focusable item.
 */
package com.seldezo.ui

import com.seldezo.platform.TimeUtils

internal class HistoryItemProvider(private val panel: HistoryPanel) : ItemProvider {

    override fun getItem(position: Int): Any? {
        val adapter = ListViewHelper.getAdapter(panel.listView) ?: return null
        return when (val targetItem = adapter.getItem(position)) {
            is HistoryListItemGroup -> HistoryListItemGroup(targetItem.timestamp, false)
            is HistoryItem -> {
                val message = targetItem.getMessage()
                HistoryListItemGroup(TimeUtils.toServerTime(message.getTimestamp()), false)
            }
            else -> null
        }
    }
}
