/*
 * Holds a parsed text message. Author, session, encryption and message id come from the envelope,
 * while time, ids and body come from the parser's values; the flags are fixed at 4096 and parentId
 * at 0.
 */
package com.seldezo.client.core.messages

import app.contacts.ChannelUser
import app.contacts.ContactItem

/**
 * A text message.
 */
@ExperimentalUnsignedTypes
class TextMessageImpl(
    private val envelope: ReceivedMessage,
    private val textValue: String,
    private val messageIdValue: String,
    override val vid: String?,
    override val id: Long,
    private val createdAt: Long,
    override val pid: Long,
    override val recipients: Int,
    override val rid: Long
) : MessageBase, ChatMessage {
    override val flags: Int = 4096
    override val timeMillis: Long get() = timestamp
    /**
     * text returns the message id string, and the body is returned by text4.
     */
    override val text: String get() = messageIdValue
    override val text4: String get() = textValue
    /**
     * The parser's timestamp is used here, not the envelope's time.
     */
    override val timestamp: Long get() = createdAt
    override val parentId: Long = 0
    override val author: ChannelUser? get() = envelope.author
    override val session: ContactItem get() = envelope.session
    override val isEncrypted: Boolean get() = envelope.isEncrypted
    override val messageId: String get() = envelope.messageId
}
