package com.seldezo.ui

import app.history.HistoryItem2
import app.history.HistoryListener

class HomeConnectionListener(private val home: HistoryPanel) : HistoryListener {

    override fun onAdded(item: HistoryItem2) = Unit

    override fun onChanged(item: HistoryItem2, index: Int) = Unit

    /**
     * History is marked dirty and the removed item stored before the refresh is posted to the UI
     * thread.
     */
    override fun onRemoved(item: HistoryItem2) {
        home.setHistoryDirty(true)
        home.setRemovedItem(item)
        home.activity.runOnUiThread(home.refreshListRunnable())
    }

    override fun onSelected(item: HistoryItem2) {
        // While a context menu action or selection is active, the list is left alone; only the
        // selection is dropped and the menu refreshed.
        if (home.currentMenuAction() == ContextMenuAction.NONE && !home.isSelecting()) {
            home.setHistoryDirty(false)
            home.activity.runOnUiThread(home.refreshListRunnable())
        } else {
            home.clearSelection()
            home.activity.runOnUiThread(home.refreshMenuRunnable())
        }
    }

    override fun onCleared(item: HistoryItem2) {
        home.setHistoryDirty(false)
        home.activity.runOnUiThread(home.refreshListRunnable())
    }

    override fun onExpired(item: HistoryItem2) {
        if (home.currentMenuAction() == ContextMenuAction.NONE && !home.isSelecting()) {
            home.setHistoryDirty(false)
            home.activity.runOnUiThread(home.refreshListRunnable())
        } else {
            home.activity.runOnUiThread(home.refreshMenuRunnable())
        }
    }

    override fun onRefreshed(item: HistoryItem2?) {
        // Refreshes are skipped entirely while a context menu action is active.
        if (home.currentMenuAction() == ContextMenuAction.NONE) {
            home.activity.runOnUiThread(home.refreshListRunnable())
        }
    }
}
