/*
 * Decides whether an incoming history item is older than its sender's most recent profile change,
 * so the item can be marked outdated.
 */
package com.seldezo.ui.history

import app.contacts.ContactItem
import app.contacts.ContactList
import app.contacts.User
import app.history.HistoryItem
import com.seldezo.client.core.SettingsProvider

class ContactHistoryItemInfo(override val historyItem: HistoryItem, override val contact: ContactItem, override val displayNames: HistoryListItemFactory, private val config: SettingsProvider, private val contactList: ContactList) : HistoryItemInfo {

    override val isOutdated: Boolean get() {
        // The setting value is cast to Boolean; when it is false, no item is outdated.
        if (!(config.historyEnabledSetting.value as Boolean)) {
            return false
        }
        val result = when {
            !historyItem.isIncoming -> false
            (historyItem.isLocal) -> isContactOutdated(contactList.findOwnEntry(historyItem.session?.displayName))
            else -> isContactOutdated(contact)
        }
        if (result) {
            return true
        }

        return false

    }

    private fun isContactOutdated(contact: ContactItem?) : Boolean = (
        contact is User && !contact.isProfileEmpty && contact.profile.timestamp > (historyItem.timestamp / 1000)
    )

}
