package com.seldezo.client.core.news

import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.contacts.NewsBotContact
import com.seldezo.client.core.messages.ImageMessageData

/** Image message that has the news bot contact as its author. */
class NewsMessage(newsItem: NewsItem, private val serverId: String, private val timeMillis: Long) : ImageMessageData {
	/**
	 * The news item id, which NewsChatMessage passes to setUpdatedTime.
	 */
	private val localId: Long = newsItem.id
	private val body: CharSequence? = newsItem.body
	private val contact: ContactItem = newsItem.contact
	private val timestamp: Long = newsItem.timestamp
	private val caption: CharSequence? = newsItem.title
	private val flags: Int = 8
	/**
	 * Every news image message gets the bot's display name as its message id, so these ids are
	 * shared, not unique.
	 */
	private val messageId: String = NewsBotContact.instance.getDisplayName()
	private val serverAddresses = arrayOf<String>()

	/**
	 * News messages have no author, channel or target user; the item's contact stands in as the
	 * sender.
	 */
	override fun getAuthor(): ChannelUser? = null

	override fun getApprovalState(): Int = 0

	override fun getServerAddresses(): Array<String> = serverAddresses

	/**
	 * Sorting and display both use the item timestamp; timeMillis is kept separately.
	 */
	override fun getSortTime(): Long = timestamp

	override fun getTimestamp(): Long = timestamp

	override fun getFlags(): Int = flags

	override fun getCaption(): CharSequence? = caption

	override fun getTimeMillis(): Long = timeMillis

	override fun getBody(): CharSequence? = body

	/**
	 * Returns serverId, not the news content; that comes from getBody.
	 */
	override fun getText(): String = serverId

	override fun getContact(): ContactItem = contact

	override fun getRid(): Long = 0

	override fun getVid(): String? = null

	override fun isReview(): Boolean = false

	override fun getReviewedBy(): String? = null

	override fun getRole(): String? = null

	override fun getSource(): String? = null

	override fun getPid(): Long = 0

	override fun getContentType(): String? = null

	override fun getChannel(): Channel? = null

	override fun isEncrypted(): Boolean = false

	override fun getTargetUser(): String? = null

	override fun getMessageId(): String = messageId

	fun getLocalId(): Long = localId
}
