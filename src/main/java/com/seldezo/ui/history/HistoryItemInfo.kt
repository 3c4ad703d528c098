/*
 * Read-only view of a history item, its contact, outdated flag and display-name factory.
 */
package com.seldezo.ui.history

import app.contacts.ContactItem
import app.history.HistoryItem

interface HistoryItemInfo {
    val historyItem: HistoryItem
    val contact: ContactItem?
    val isOutdated: Boolean
    val displayNames: HistoryListItemFactory
}
