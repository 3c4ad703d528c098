/*
 * Builds the labels that notifications display: one per item for the sender line and one per
 * conversation for the title. Each label is either a plain group or contact name, or a provider
 * that resolves a display name through the contact list and formatter. Group ids replace names
 * only when the groupAlerts setting is on and the contact is group-like.
 */
package com.seldezo.ui.notifications

import app.contacts.AdhocConversation
import app.contacts.AdhocNameProvider
import app.contacts.Channel
import app.contacts.ContactDisplayNameProvider
import app.contacts.ContactList
import app.contacts.SenderNameProvider
import app.contacts.User
import com.seldezo.client.core.Labeled
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.StringLabel
import com.seldezo.client.core.messages.MessageBase

class NotificationTargetFactory(private val currentUsername: String,
                                private val contactList: ContactList,
                                private val languageManager: MessageFormatter,
                                private val config: SettingsProvider) {

    fun createItemTarget(childItem: NotificationItem, hideAuthor: Boolean): Labeled? {
        // Items without a message get no label. Messages without an author also get none unless
        // hideAuthor is set.
        val m = childItem.message ?: return null
        val author = m.author
        if (author == null && !hideAuthor) {
            return null
        }

        val groupId = m.messageId
        var grouped = false
        if (!groupId.isNullOrEmpty() && !hideAuthor && author != null) {
            if (config.groupAlerts.value as Boolean) {
                val user = contactList.findOwnEntry(author.displayName)
                grouped = user != null && user.isGroupLike()
            }
        }
        // The message id becomes the label when it is non-empty and either hideAuthor is set or
        // the author's own contact entry is group-like with grouping on. Otherwise the sender's
        // name is resolved.
        return if (!groupId.isNullOrEmpty() && (grouped || hideAuthor)) StringLabel(groupId) else SenderNameProvider(author, currentUsername, contactList, languageManager)
    }

    fun createNotificationTarget(contactName: String, notification: ContactNotificationBase, hideAuthor: Boolean): Labeled? {
        if (hideAuthor) {
            return StringLabel(contactName)
        }

        // The first item carrying a message decides the session; a session that is not a User,
        // adhoc or Channel falls through to the name-based cases.
        val m = notification.items.find { i -> i?.message != null }?.message
        val session = m?.session
        val u = session as? User
        val c = session as? Channel

        return when {
            u != null -> createContactTarget(m, u, u.name)
            session is AdhocConversation -> AdhocNameProvider(session, currentUsername, contactList, languageManager)
            c != null -> StringLabel(c.displayName)
            // Lets an adhoc contact name with no session still get an adhoc label rather than a
            // contact lookup.
            AdhocConversation.isAdhocId(contactName) -> AdhocNameProvider(null, currentUsername, contactList, languageManager)
            else -> createContactTarget(null, null, contactName)
        }
    }

    private fun createContactTarget(message: MessageBase?, user: User?, username: String): Labeled? {
        val groupId = message?.messageId
        if (groupId != null && user != null && user.isGroupLike() && config.groupAlerts.value as Boolean) {
            return StringLabel(groupId)
        }
        return if (user != null) {
            ContactDisplayNameProvider(user, currentUsername, languageManager)
        } else {
            ContactDisplayNameProvider(contactList, username, currentUsername, languageManager)
        }
    }
}
