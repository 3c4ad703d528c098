/*
 * Adapts a NewsItem to ImageMessageData by copying its id, body, contact and timestamp at
 * construction and returning fixed null, zero or empty values for most other members. The
 * constructor's serverId is exposed as text, and timeMillis comes from the caller rather than the
 * item.
 */
package com.seldezo.client.core.news

import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.contacts.NewsBotContact
import com.seldezo.client.core.messages.ImageMessageData

/** Image message that has the news bot contact as its author. */
@ExperimentalUnsignedTypes
class NewsMessage(newsItem: NewsItem, private val serverId: String, override val timeMillis: Long) : ImageMessageData {
	/**
	 * The item's id, which NewsChatMessage uses as its updated time.
	 */
	private val localId: Long = newsItem.id
	private val body: CharSequence? = newsItem.body
	private val contact: ContactItem = newsItem.contact
	override val timestamp: Long = newsItem.timestamp
	/**
	 * The image's address (the item's body): the image loader downloads what the caption names.
	 */
	override val caption: CharSequence? = newsItem.body
	override val flags: Int = 8
	/**
	 * Every news message gets the news bot's display name as messageId, whatever contact the item
	 * carries.
	 */
	override val messageId: String = NewsBotContact.instance.getDisplayName()
	override val serverAddresses = arrayOf<String>()

	override val author: ChannelUser? get() = null

	override val approvalState: Int get() = 0

	/**
	 * Sort time is the item's timestamp, and timestamp3 returns the same value.
	 */
	fun getSortTime(): Long = timestamp

	override val timestamp3: Long get() = getSortTime()

	override val text5: CharSequence? get() = null

	fun getBody(): CharSequence? = body

	override val text: String get() = serverId

	override val session: ContactItem get() = contact

	override val rid: Long get() = 0

	override val vid: String? get() = null

	override val isReview: Boolean get() = false

	override val reviewedBy: String? get() = null

	override val role: String? get() = null

	override val source: String? get() = null

	override val pid: Long get() = 0

	override val contentType: String? get() = null

	override val channel: Channel? get() = null

	override val isEncrypted: Boolean get() = false

	override val targetUser: String? get() = null

	fun getLocalId(): Long = localId
}
