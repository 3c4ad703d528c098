package com.seldezo.client.core.messages

import app.history.HistoryItem
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.database.DatabaseProvider

/**
 * The message layer's view of the signed-in account's history: the session opens the history at
 * sign-in (ClientSession.openHistory) and stops it at sign-out; this reads the one open now and
 * removes an account's stored history through the database provider.
 */
class MessageHistory(private val client: ClientSession, private val databases: DatabaseProvider) {

    /** The open history, or null while signed out. */
    val current: app.history.MessageHistory?
        get() = client.messageStore

    val isLoaded: Boolean
        get() = current?.isLoaded == true

    /** The stored item with the message id, or null (also while no history is open). */
    fun findMessage(messageId: String?): HistoryItem? {
        if (messageId.isNullOrEmpty()) return null
        return current?.findMessage(messageId)
    }

    fun contains(messageId: String?): Boolean = findMessage(messageId) != null

    /** Removes the stored history of an account that is removed (never the open one's files in use). */
    fun deleteAccountHistory(username: String?, networkUrl: String?) {
        databases.deleteHistory(username, networkUrl)
    }
}
