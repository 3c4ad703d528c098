/*
 * Builds the labels for history list entries on top of ItemDisplayFactory's display. createItem
 * asks createDisplay for the entry's name. For bare entries it returns that name, or a "you" label
 * for outgoing ones. All other entries are wrapped with a ContactDisplayNameProvider in a
 * HistoryLabelProvider. createDisplay replaces the base display only when the history config flag
 * is on and either the contact or the local session's own entry is hidden.
 */
package com.seldezo.ui.history

import app.contacts.ContactDisplayNameProvider
import app.contacts.ContactItem
import app.contacts.ContactList
import app.contacts.HistoryLabelProvider
import app.contacts.User
import app.history.HistoryItem
import app.history.ItemDisplayFactory
import app.history.RecordingItem
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.Labeled
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.StringLabel

class DefaultHistoryListItemFactory(
    currentUsername: String,
    contacts: ContactList?,
    languageManager: MessageFormatter,
    private val config: ConfigSet
) :
    ItemDisplayFactory(currentUsername, contacts, languageManager), HistoryListItemFactory {
    override fun createItem(item: HistoryItem, contact: ContactItem?): Labeled {
        val contacts = this.contacts

        val itemName = createDisplay(item, contact)
        // A bare entry has an empty subtitle and note and is not a recording with a positive
        // index. If incoming, it shows only its name. Otherwise it shows the localized
        // "contacts_you" text, or an empty label when formatName returns null.
        if (!(!item.subtitle.isNullOrEmpty()) && (item.note.isNullOrEmpty()) && (item !is RecordingItem || item.index <= 0)) {
            if (item.isIncoming) {
                return itemName
            }

            return StringLabel(languageManager.formatName("contacts_you") ?: "")
        }

        val contactActor = ContactDisplayNameProvider(
            contacts, item.note,
            currentUsername, languageManager
        )

        return HistoryLabelProvider(item, itemName, contactActor, languageManager)
    }

    override fun createDisplay(item: HistoryItem, contact: ContactItem?): Labeled {
        if (config.historyEnabled.value as Boolean) {
            // Hidden users are shown by their plain text or name
            var hidden = (contact is User) && contact.isHidden
            // A local item can belong to a hidden own entry even when the passed contact is not
            // hidden, so the session's display name is also looked up.
            if (!hidden && item.isLocal) {
                val u = contacts?.findOwnEntry(item.session?.displayName)
                hidden = u?.isHidden ?: false
            }

            if (hidden) {
                val text = item.text
                // Fallback order is item text, then the local session's name, then the raw contact
                // id.
                return when {
                    !text.isNullOrEmpty() -> StringLabel(text)
                    item.isLocal -> StringLabel(item.session.displayName)
                    else -> StringLabel(item.contactId)
                }
            }
        }

        return super.createDisplay(item, contact)
    }
}
