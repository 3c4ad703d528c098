/*
 * Forwards a bound row to HistoryPanel.showReceivedItem only when it is a HistoryItem holding a
 * ReceivedItem; an item that is not a ListRow makes the cast throw.
 */
package com.seldezo.ui

import app.history.ReceivedItem

import com.seldezo.ui.callback.ItemBindListener

class ItemCallback(private val host: HistoryPanel) : ItemBindListener
{
    override fun accept(item: Any) {
        var row = item as ListRow
        var historyItem = row as? HistoryItem
        var message = historyItem?.message
        var received = message as? ReceivedItem
        if (received != null) {
            HistoryPanel.showReceivedItem(host, received)
        }
    }
}
