/*
 * Turns history events into updates of a HistoryPanel. Each handled event sets panel flags, then
 * hands a list or menu refresh runnable to runOnUiThread so the view work runs on the UI thread.
 * Additions and changes are ignored.
 */
package com.seldezo.ui

import app.history.VoiceHistoryItem
import app.history.HistoryListener

class HomeConnectionListener(private val home: HistoryPanel) : HistoryListener {

    override fun onAdded(item: VoiceHistoryItem) = Unit

    override fun onChanged(item: VoiceHistoryItem, index: Int) = Unit

    override fun onRemoved(item: VoiceHistoryItem) {
        home.setHistoryDirty(true)
        // Dirty flag and removed item are stored before the refresh is queued, so the refresh can
        // read them.
        home.setRemovedItem(item)
        home.activity.runOnUiThread(home.refreshListRunnable())
    }

    override fun onSelected(item: VoiceHistoryItem) {
        // Without an active context menu action or selection, the list refreshes. Otherwise the
        // selection is cleared and only the menu is redrawn.
        if (home.currentMenuAction() == ContextMenuAction.NONE && !home.isSelecting()) {
            home.setHistoryDirty(false)
            home.activity.runOnUiThread(home.refreshListRunnable())
        } else {
            home.clearSelection()
            home.activity.runOnUiThread(home.refreshMenuRunnable())
        }
    }

    override fun onCleared(item: VoiceHistoryItem) {
        home.setHistoryDirty(false)
        home.activity.runOnUiThread(home.refreshListRunnable())
    }

    override fun onExpired(item: VoiceHistoryItem) {
        if (home.currentMenuAction() == ContextMenuAction.NONE && !home.isSelecting()) {
            home.setHistoryDirty(false)
            home.activity.runOnUiThread(home.refreshListRunnable())
        } else {
            // Unlike onSelected, the selection is kept here.
            home.activity.runOnUiThread(home.refreshMenuRunnable())
        }
    }

    override fun onRefreshed(item: VoiceHistoryItem?) {
        // The selection state is not checked here, and item may be null.
        if (home.currentMenuAction() == ContextMenuAction.NONE) {
            home.activity.runOnUiThread(home.refreshListRunnable())
        }
    }
}
