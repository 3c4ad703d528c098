/*
 * Contract for building the sender label shown for a history item.
 */
package app.history

import app.contacts.ContactItem
import com.seldezo.client.core.Labeled

interface DisplayFactory {
    fun createDisplay(item: HistoryItem, contact: ContactItem?) : Labeled
}
