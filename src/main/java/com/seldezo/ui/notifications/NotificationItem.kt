/*
 * Holds one notification entry, built either from raw fields or from a MessageBase, and turns it
 * into a single line of display text. getDisplayText asks a NotificationTargetFactory for a sender
 * or group label and, when one exists, wraps the text in a localized template. Equality and
 * hashing cover the six constructor fields but not message.
 */
package com.seldezo.ui.notifications

import app.collections.StringHelper
import app.contacts.ChannelUser
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.messages.ChatMessage
import com.seldezo.client.core.messages.MessageBase
import com.seldezo.platform.MediaUtils
import com.seldezo.ui.history.HistoryTextProducerHolder

open class NotificationItem {
    val type: Int
    val author: ChannelUser?
    val timestamp: Long
    val text: String?
    var message: MessageBase?
    private val locale: MessageFormatter
    val id: String?

    constructor(type: Int, author: ChannelUser?, timestamp: Long, text: String?, locale: MessageFormatter, id: String? = null) {
        this.type = type
        this.author = author
        this.timestamp = timestamp
        this.text = text
        message = null
        this.locale = locale
        this.id = id
    }

    constructor(m: MessageBase, locale: MessageFormatter, id: String? = null) {
        this.type = m.flags
        this.author = m.author
        // Items built from a message carry timestamp 0, so NotificationController does no
        // offline-message bookkeeping for them.
        this.timestamp = 0L
        // Only a ChatMessage supplies text. Other message kinds leave it null and rely on the type
        // fallback in getDisplayText.
        this.text = (m as? ChatMessage)?.text4
        this.message = m
        this.locale = locale
        this.id = id
    }

    fun getDisplayText(name: String?, isChannel: Boolean, displayNames: NotificationTargetFactory, onlyText: Boolean): String {
        var result = if (type == 8 || type == 4096) {
            HistoryTextProducerHolder.DEFAULT.formatText(name, isChannel, text, locale)
        } else text
        // Empty text falls back to a localized string chosen by type; unlisted types get an empty
        // string.
        if (MediaUtils.isEmpty(result)) {
            result = when (type) {
                1 -> locale.formatName("notification_audio_message")
                2 -> locale.formatName("default_call_alert_text")
                8 -> locale.formatName("notification_image_message")
                512 -> locale.formatName("notification_location_message")
                else -> ""
            }
        }
        // onlyText is passed as hideAuthor, which can turn the label into a group id instead of
        // the sender's name.
        val from = displayNames.createItemTarget(this, onlyText)?.label
        if (from != null) {
            // The label replaces %name% and the text replaces %value%, matched without regard to
            // case; if there is no template the text is kept as is.
            result = locale.formatName("notification_channel_message")?.replace("%name%", from)?.replace("%value%", result!!, true) ?: result
        }
        return StringHelper.multilineToSingleLine(result, true)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is NotificationItem) {
            return false
        }

        return type == other.type &&
                author == other.author &&
                timestamp == other.timestamp &&
                text == other.text &&
                locale == other.locale &&
                id == other.id
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + locale.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String{
        return "NotificationItem(type=$type, author=$author, timestamp=$timestamp, text=$text, locale=$locale, id=$id)"
    }
}
