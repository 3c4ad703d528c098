/*
 * Builds a text message from a JSON payload. The shared envelope time comes from sts or timestamp.
 * The message id, time, vid and recipient count depend on whether the contact is a user or a
 * channel.
 */
package com.seldezo.client.core.messages

import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.contacts.User
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.TimeUtils
import org.json.JSONObject

/**
 * Parses text messages.
 */
@ExperimentalUnsignedTypes
class TextMessageParser : MessageFactory {
    override fun createResult(
        json: JSONObject,
        contact: ContactItem,
        author: ChannelUser?,
        useTimestamp: Boolean
    ): TextMessageImpl {
        val uid = json.optString("uid")
        val sts = json.optLong("sts")
        val timeMillis = if (sts < 1) {
            if (useTimestamp) (json.optLong("timestamp", 0) * 1000) else TimeUtils.getDeviceTimeBase()
        } else {
            sts * 1000
        }
        val authorFullName = MediaUtils.nullIfEmpty(json.optString("author_full_name"))
        val messageBase = ReceivedMessage(contact, authorFullName, author, timeMillis, uid, useTimestamp)
        val text = json.optString("message", "")
        var id = 0L

        var timestamp = 0L
        var messageIdText: String? = null
        var vid: String? = null
        // For a user, the id comes from id and the envelope supplies the time and text; for other
        // contacts, ts is the id, ts 12 gives a time of 12000 ms and the text "12", and vid is
        // read.
        when (contact) {
            is User -> {
                id = json.optLong("id")
                timestamp = messageBase.timestamp
                messageIdText = messageBase.text
            }
            else -> {
                id = json.optLong("ts")
                timestamp = 1000 * id
                messageIdText = id.toString()
                vid = json.optString("vid")
            }
        }
        var pid = json.optLong("pid")
        // A missing pid falls back to the message id.
        if (pid == 0L) {
            pid = id
        }
        val recipients =
            if (contact is Channel) {
                json.optInt("recipients")
            } else {
                1
            }
        val rid = json.optLong("rid")
        return TextMessageImpl(messageBase, text, messageIdText, vid, id, timestamp, pid, recipients, rid)
    }
}
