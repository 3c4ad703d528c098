/*
 * Once history details arrive, it reselects the panel's saved position and clears the sticky
 * header. It then passes the adapter's current items, together with the panel's three states, back
 * to updateItems.
 */
package com.seldezo.ui

import com.seldezo.ui.history.HistoryDetails

internal class ListRefreshHandler(private val host: HistoryPanel) : (HistoryDetails) -> Unit {

    override fun invoke(result: HistoryDetails) {
        val listView = host.listView
        listView?.selectAdjusted(host.selectedPosition)
        host.setStickyHeader(null)
        val adapter = ListViewHelper.getAdapter(host.listView)
        val items = adapter?.items
        // With no adapter or no items, only the selection and the header are reset.
        if (items != null) {
            host.updateItems(null, null, items, host.primaryState, host.secondaryState, host.tertiaryState)
        }
    }
}
