package com.seldezo.client.core.messages

import app.contacts.ChannelUser
import app.contacts.ContactItem

/**
 * What every received message command carries, as the parsers read it: the contact it came
 * from (a user, or the channel), the author within a channel and the author's full name, the
 * time (server time, or device time when the command had none), the message's uid and whether
 * the command was replayed from the server's history. The message kinds wrap it and add their
 * own fields, flags and text.
 */
@ExperimentalUnsignedTypes
class ReceivedMessage(
    override val session: ContactItem,
    val authorFullName: CharSequence?,
    override val author: ChannelUser?,
    override val timestamp: Long,
    override val messageId: String,
    private val fromHistory: Boolean
) : MessageBase {

    /** No kind of its own; each message kind reports its flags. */
    override val flags: Int
        get() = 0

    /** The uid: the message kinds that have their own id text report that instead. */
    override val text: String
        get() = messageId

    /** The flag slot of the base message carries whether it was replayed from history. */
    override val isEncrypted: Boolean
        get() = fromHistory
}
