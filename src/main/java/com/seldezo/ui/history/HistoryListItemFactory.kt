/*
 * Declares the contract for turning a history item and its optional contact into a list label,
 * extending DisplayFactory.
 */
package com.seldezo.ui.history

import app.contacts.ContactItem
import app.history.DisplayFactory
import app.history.HistoryItem
import com.seldezo.client.core.Labeled

interface HistoryListItemFactory : DisplayFactory {
    fun createItem(item: HistoryItem, contact: ContactItem?): Labeled
}
