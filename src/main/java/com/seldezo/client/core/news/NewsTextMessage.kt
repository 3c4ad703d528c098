/*
 * Adapts news bot text to the messages layer's ChatMessage, taking the contact, text, serverId and
 * times from the constructor. It returns null, zero or false for author, rid, vid and encryption.
 */
package com.seldezo.client.core.news

import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.contacts.NewsBotContact
import com.seldezo.client.core.messages.ChatMessage as TextMessageData

/** Text message that has the news bot contact as its author. */
@ExperimentalUnsignedTypes
class NewsTextMessage(
		private val contact: ContactItem,
		private val messageText: String,
		private val serverId: String,
		override val timestamp: Long,
		override val timeMillis: Long,
		override val parentId: Long
) : TextMessageData {
	/**
	 * A numeric serverId such as "123" gives id 123, while an empty or non-numeric one gives 0.
	 * pid always equals id.
	 */
	override val id: Long = serverId.toLongOrNull() ?: 0
	override val pid: Long = id
	override val recipients: Int = 1
	override val messageId: String = NewsBotContact.instance.getDisplayName()
	override val flags: Int = 4096

	override val author: ChannelUser?
		get() = null

	override val text4: String get() = messageText

	/**
	 * Returns serverId; the message content comes from text4.
	 */
	override val text: String get() = serverId

	override val session: ContactItem get() = contact

	override val rid: Long get() = 0

	override val vid: String? get() = null

	override val isEncrypted: Boolean get() = false
}
