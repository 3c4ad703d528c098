/*
 * Holds one parsed image message. It delegates every base-message property to the wrapped
 * instance, fixes the flags at 8 and exposes the server-side image id as its text.
 */
package com.seldezo.client.core.messages

import app.contacts.Channel

@ExperimentalUnsignedTypes
class ImageMessage(
    private val base: MessageBase,
    private val serverId: String,
    override val channel: Channel?,
    override val role: String?,
    override val targetUser: String?,
    override val serverAddresses: Array<String>,
    override val source: String?,
    private val timestampValue: Long,
    override val approvalState: Int,
    override val contentType: String?,
    override val pid: Long,
    override val rid: Long,
    private val review: Boolean,
    override val reviewedBy: String?,
    override val vid: String?
) : ImageMessageData, MessageBase by base {
    override val flags = 8
    /**
     * Caption and text5 are always null here, so ImageMessageHandler takes its empty-caption path
     * for these instances.
     */
    override val text5: CharSequence? get() = null
    override val text: String get() = serverId
    override val caption: CharSequence? get() = null
    override val timestamp3: Long get() = timestampValue
    /**
     * Reads the delegated timestamp rather than timestampValue, which is exposed separately as
     * timestamp3.
     */
    override val timeMillis: Long get() = timestamp
    override val isReview: Boolean get() = review
}
