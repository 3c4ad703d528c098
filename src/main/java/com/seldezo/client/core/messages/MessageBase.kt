/*
 * Read-only fields every message exposes; wrappers such as VoiceMessage delegate them and override
 * flags.
 */
package com.seldezo.client.core.messages

import app.contacts.ChannelUser
import app.contacts.ContactItem

interface MessageBase {
    val timestamp: Long
    val flags: Int
    val session: ContactItem
    val text: String
    val isEncrypted: Boolean
    val author: ChannelUser?
    val messageId: String?
}
