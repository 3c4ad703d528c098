package com.seldezo.platform.database

import app.history.MessageHistory

/**
 * Where the accounts' message histories are stored: the folder that holds them, the name of one
 * account's history (by user name and network, like the account's other stored data), and
 * removing an account's stored history.
 */
class DatabaseProvider {

    /** The folder the histories are kept in; null while storage is not set up. */
    fun historyFolder(): String? = MessageHistory.dataFolder()

    /** The name of the history of username on the network at networkUrl. */
    fun historyName(username: String?, networkUrl: String?): String? = MessageHistory.prefixFor(username, networkUrl)

    /** Deletes the stored history of username on the network at networkUrl. */
    fun deleteHistory(username: String?, networkUrl: String?) {
        MessageHistory.deleteData(username, networkUrl)
    }
}
