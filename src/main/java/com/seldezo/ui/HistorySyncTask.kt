/*
 * Background task that, for a chat of type 8, marks the chat's hid message as deleted if it is
 * among the loaded items. It then refreshes the UI through HistoryRefreshRunnable.
 */
package com.seldezo.ui

import app.collections.BackgroundTask
import app.collections.ItemList
import app.history.ChatMessage
import app.history.HistoryItem

class HistorySyncTask(host: HistoryPanel, items: ItemList, next: PrevPageAction, title: String) : BackgroundTask(title) {

    val items = items

    val next = next

    val host = host

    override fun execute() {
        val base = SeldezoBase.getInstance()
        val client = base.client
        val chats = client.getChats()
        val chat = chats.findItem(host.currentKey())
        if (chat != null) {
            if (chat.type == 8) {
                var hid = chat.getHid()
                var itemList = items
                for (i in 0 until itemList.size) {
                    val item = itemList[i]
                    // Every item must be a HistoryItem or the cast throws; only the first match is
                    // marked.
                    val message = item as HistoryItem
                    if (message is ChatMessage && message.matchesId((hid))) {
                        chats.markDeletedFor(chats.findContact(host.currentKey()), hid)
                        break
                    }
                }
            }
        }
        val runnable = HistoryRefreshRunnable(this)
        val locationSession = client.getMessageHistory()
        // With a message history, the refresh waits for runOnUpdate over the items; otherwise it
        // runs at once.
        if (locationSession != null) {
            val items = this.items
            locationSession.runOnUpdate(items, runnable)
        } else {
            runnable.run()
        }
    }

}
