/*
 * Chooses the sender label for a history item. Local outgoing items get the localized
 * "contacts_you" name, and local incoming items get a name resolved from the item's session. All
 * other items get a contact display name.
 */
package app.history

import app.contacts.ContactDisplayNameProvider
import app.contacts.ContactItem
import app.contacts.ContactList
import app.contacts.SenderNameProvider
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.Labeled
import com.seldezo.client.core.StringLabel

open class ItemDisplayFactory(
    protected val currentUsername: String,
    protected val contacts: ContactList?,
    protected val languageManager: MessageFormatter
) : DisplayFactory {

    override fun createDisplay(item: HistoryItem, contact: ContactItem?): Labeled {
        if (item.isLocal()) {
            if (!item.isIncoming()) {
                // A missing translation yields an empty label rather than null.
                return StringLabel(this.languageManager.formatName("contacts_you") ?: "")
            }
            return SenderNameProvider(
                item.session,
                this.currentUsername,
                this.contacts,
                this.languageManager
            )
        }
        // Without a contact argument, the name is looked up in the contact list by the item's
        // contactId.
        return if (contact == null) ContactDisplayNameProvider(
            this.contacts,
            item.contactId,
            this.currentUsername,
            this.languageManager
        ) else ContactDisplayNameProvider(
            contact,
            this.currentUsername,
            this.languageManager
        )
    }
}
