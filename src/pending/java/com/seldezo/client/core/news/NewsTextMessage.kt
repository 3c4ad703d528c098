package com.seldezo.client.core.news

import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.contacts.NewsBotContact
import com.seldezo.client.core.messages.TextMessageData

/** Text message that has the news bot contact as its author. */
class NewsTextMessage(
		private val contact: ContactItem,
		private val text: String,
		private val serverId: String,
		private val timestamp: Long,
		private val timeMillis: Long,
		private val parentId: Long
) : TextMessageData {
	/**
	 * "123" gives 123; a non-numeric serverId gives 0. pid always equals this id.
	 */
	private val id: Long = serverId.toLongOrNull() ?: 0
	private val pid: Long = id
	private val recipients: Int = 1
	/**
	 * Every news text message shares the bot's display name as its message id.
	 */
	private val messageId: String = NewsBotContact.instance.getDisplayName()
	private val flags: Int = 4096

	override fun getAuthor(): ChannelUser? {
		return null
	}

	override fun getTimestamp(): Long = timestamp

	override fun getFlags(): Int = flags

	override fun getId(): Long = id

	override fun getMessageText(): String = text

	override fun getTimeMillis(): Long = timeMillis

	override fun getRecipients(): Int = recipients

	/**
	 * Returns serverId; the message content comes from getMessageText.
	 */
	override fun getText(): String = serverId

	override fun getContact(): ContactItem = contact

	override fun getRid(): Long = 0

	override fun getVid(): String? = null

	override fun getPid(): Long = pid

	override fun getParentId(): Long = parentId

	override fun getMessageId(): String = messageId

	override fun isEncrypted(): Boolean = false
}
