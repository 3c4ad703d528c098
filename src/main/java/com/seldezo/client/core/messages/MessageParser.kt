/*
 * Turns a JSON voice payload into a VoiceMessage, or returns null after logging why it was
 * skipped. It first drops channel messages from offline contacts and may redirect a channel
 * message to its author. It then requires a message id and codec, builds the author and target
 * users, and checks the codec against the active codecs. It also checks any per-message key. Key
 * and codec failures also put an error packet into the response holder, and only codec failures
 * call onCodecError.
 */
package com.seldezo.client.core.messages

import app.collections.AtomicHolder
import app.codec.ByteTransform
import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactInfo
import app.contacts.ContactItem
import app.contacts.ContactList
import app.transport.MessageBuilder
import com.seldezo.client.core.Singletons
import com.seldezo.client.core.SeldezoClient
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.TimeUtils
import org.json.JSONObject

/**
 * contacts resolves crosslinked accounts, responseHolder receives error packets, and onCodecError
 * runs only for an unsupported codec.
 */
class MessageParser(
    private val contacts: ContactList,
    private val responseHolder: AtomicHolder,
    private val onCodecError: () -> Unit
) : MessageFactory {

    override fun createResult(
        json: JSONObject,
        contact: ContactItem,
        channelUser: ChannelUser?,
        fromHistory: Boolean
    ): MediaMessage? {
        var author: ChannelUser? = channelUser
        val isChannel = json.optBoolean("channel")
        val userId = json.optString("author")
        // Absent or JSON null codec and message_id become empty strings, which the check further
        // down rejects.
        val codec = if (!json.isNull("codec")) json.optString("codec") else ""
        val codecHeader = Singletons.getSettingsHolder().toBytes(json.optString("codec_header"))
        val duration = json.optInt("duration")
        val messageId = if (!json.isNull("message_id")) json.optString("message_id") else ""
        var role: String? = if (!json.isNull("subchannel")) json.optString("subchannel") else null
        var target: String? = if (!json.isNull("for")) json.optString("for") else null
        var targetRole = if (!json.isNull("for_role")) json.optInt("for_role") else 0
        val role2 = if (!json.isNull("role")) json.optInt("role") else 0

        // This check comes before the missing-id check, so a channel message to an offline contact
        // is rejected with the offline reason even when its id or codec is also missing.
        if (isChannel && contact.status == 0) {
            AppGlobals.getFileStore().logDebug("Skipping message from $contact (contact is offline)")
            return null
        }

        if (isChannel) {
            // Throws ClassCastException if the JSON marks a channel but the contact is not a
            // Channel.
            val channel = contact as Channel
            if (channel.isVoiceAllowed && MediaUtils.isEmpty(target)) {
                // Only with voice allowed and no explicit target: an admin channel addresses a
                // non-privileged author back to that author as subchannel "admin", and an "admin"
                // subchannel does the same for an author with no role.
                when {
                    channel.isAdmin && !ChannelUser.isPrivilegedRole(role2) -> {
                        role = "admin"
                        target = userId
                        targetRole = role2
                    }
                    role != null && role == "admin" && !ChannelUser.hasAnyRole(role2) -> {
                        target = userId
                        targetRole = role2
                    }
                }
            }
        }

        if (messageId.isEmpty() || codec.isEmpty()) {
            AppGlobals.getFileStore().logDebug("Skipping message from $contact (missing mid or codec)")
            return null
        }

        // With an empty author field, author stays the passed channelUser, which may be null.
        if (!MediaUtils.isEmpty(userId)) {
            var contactInfo: ContactInfo? = null
            val crosslinkId = json.optString("crosslink")
            if (!MediaUtils.isEmpty(crosslinkId)) {
                contactInfo = contacts.findAccount(crosslinkId)
                // An unknown crosslink account gets a ContactInfo built from the company fields
                // instead.
                if (contactInfo == null) {
                    contactInfo = ContactInfo.create(
                        crosslinkId,
                        json.optString("company_name"),
                        json.optString("company_logo")
                    )
                }
            }
            // A passed channelUser always wins; the JSON author fields are used only when it is
            // null.
            author = channelUser ?: ChannelUser.create(
                userId,
                json.optString("author_full_name"),
                role2,
                0,
                contactInfo,
                json.optString("original_sender")
            )
        }

        val targetUser = if (!MediaUtils.isEmpty(target)) {
            ChannelUser.create(target, null, targetRole)
        } else {
            null
        }

        try {
            // A non-numeric id such as "12a" throws here and is caught below, returning null
            // without an error packet.
            val messageIdInt = messageId.toInt()
            val codecId = MessageBuilder.codecId(codec)
            val activeCodecs = Singletons.getCodecs()
            // The codec passes when the bitwise AND is non-zero, e.g. 6 and 2 gives 2, so it is
            // accepted, while 4 and 2 gives 0, so it is rejected.
            if ((activeCodecs.getActiveCount() and codecId) != 0) {
                val keyStr = json.optString("key")
                var key: ByteTransform? = null
                if (keyStr.isNotEmpty()) {
                    val settings = Singletons.getSettingsHolder()
                    // The key string is turned into bytes, passed through decodeBytes of the
                    // client key pair's public key, and wrapped as a transform; only
                    // NumberFormatException is caught around this.
                    key = settings.createTransform(
                        SeldezoClient.getRSAKeyPair().publicKey()
                            .decodeBytes(
                                Singletons.getSettingsHolder().toBytes(keyStr)
                            )
                    )
                }

                // A missing key is allowed; only a key that was supplied and is invalid causes a
                // rejection.
                if (key != null && !key.isValid) {
                    AppGlobals.getFileStore().logDebug("Skipping message from $contact (invalid key)")
                    responseHolder.exchange(MessageBuilder.buildErrorPacket("invalid key"))
                    return null
                }

                val packetId = json.optLong("pid", 0)
                val isIntro = json.optBoolean("is_intro")
                val recordId = json.optString("uid")
                val sequenceNumber = json.optLong("rid")
                val voiceId = json.optString("vid")
                val isPending = json.optBoolean("agc")
                val emergencyId = json.optString("emergency_id")
                val isReviewed = json.optBoolean("broadcast")
                val messageUid = json.optString("uid")
                val serverTimestamp = json.optLong("sts")
                // sts is scaled by 1000, e.g. 5 gives 5000; zero or missing falls back to the JSON
                // timestamp scaled the same way for history messages, or to device time for live
                // ones.
                var timestamp = serverTimestamp * 1000
                if (timestamp < 1) {
                    timestamp = if (fromHistory) {
                        json.optLong("timestamp", 0) * 1000
                    } else {
                        TimeUtils.getDeviceTimeBase()
                    }
                }

                // An empty full name becomes null for the received message.
                val fullName = MediaUtils.nullIfEmpty(json.optString("author_full_name"))

                val baseMessage = ReceivedMessage(contact, fullName, author, timestamp, messageUid, fromHistory)
                return VoiceMessage(
                    baseMessage,
                    messageIdInt,
                    codecId,
                    codecHeader,
                    duration,
                    packetId,
                    key,
                    role,
                    targetUser,
                    isIntro,
                    recordId,
                    sequenceNumber,
                    voiceId,
                    isPending,
                    emergencyId,
                    isReviewed
                )
            }

            // Reached only when the codec check fails; the error packet, the callback and the null
            // return happen in that order.
            AppGlobals.getFileStore().logDebug("Skipping message from $contact (unsupported codec $codec)")
            responseHolder.exchange(MessageBuilder.buildErrorPacket("unsupported codec"))
            onCodecError()
            return null
        } catch (e: NumberFormatException) {
            AppGlobals.getFileStore().logDebug("Skipping message from $contact (invalid mid)")
            return null
        }
    }
}
