/*
 * Turns an image-message JSON payload into an ImageMessage, or rejects it. A payload is rejected
 * when the user is signed out, images are disabled, channel images are off, the author is muted,
 * required fields are missing or a channel image is over a day old. Each rejection is logged
 * through the environment and writes an error packet into the shared response holder. A cached URL
 * for the contact is written there too, and this also returns null. Accepted payloads get their
 * recipient and subchannel adjusted by the author's role and their approval state derived from the
 * review fields.
 */
package com.seldezo.client.core.messages

import app.collections.AtomicHolder
import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.transport.MessageBuilder
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.TimeUtils
import org.json.JSONObject

/**
 * Parses image messages from JSON.
 */
@ExperimentalUnsignedTypes
class ImageMessageParser(
    private val responseRef: AtomicHolder,
    private val mEnv: MessageEnvironment,
    private val cacheKey: String?
) : MessageFactory {
    /**
     * The result is null whenever the response holder was written instead.
     */
    override fun createResult(
        json: JSONObject,
        contact: ContactItem,
        author: ChannelUser?,
        useTimestamp: Boolean
    ): ImageMessageData? {
        val session = contact
        val id = json.optString("id")
        if (!mEnv.isLoggedIn) {
            mEnv.sendImage(id, "skipping (not signed in)", false, false)
            responseRef.exchange(MessageBuilder.buildErrorPacket("unknown"))
            return null
        }
        val imagesEnabled = mEnv.stateMachine.allowImageMessage().value as Boolean
        if (!imagesEnabled) {
            mEnv.sendImage(id, "skipping (disabled images)", false, false)
            responseRef.exchange(MessageBuilder.buildErrorPacket("disabled"))
            return null
        }
        // The channel's own image setting is checked only when the environment does not allow
        // channel images everywhere.
        if (!mEnv.allowsChannelImages() && session is Channel && !session.isImagesAllowed) {
            mEnv.sendImage(id, "skipping - channel images are disabled", false, false)
            responseRef.exchange(MessageBuilder.buildErrorPacket("disabled"))
            return null
        }
        if ((session is Channel) && author != null && mEnv.isBlocked(author.name)) {
            mEnv.sendImage(id, "skipping - channel user is muted", false, false)
            responseRef.exchange(MessageBuilder.buildErrorPacket("muted"))
            return null
        }
        val uid = json.optString("uid")
        val sts = json.optLong("sts")
        // sts and timestamp are in seconds: sts 5 gives 5000 ms; when sts is below 1, the
        // timestamp is used if useTimestamp is set, and otherwise the device time.
        val timeMillis = if (sts < 1) {
            if (useTimestamp) (json.optLong("timestamp", 0) * 1000) else TimeUtils.getDeviceTimeBase()
        } else {
            sts * 1000
        }
        val authorFullName = MediaUtils.nullIfEmpty(json.optString("author_full_name"))
        val messageBase = ReceivedMessage(session, authorFullName, author, timeMillis, uid, useTimestamp)

        val server = json.optString("server", "")
        val altServer = json.optString("alt_server", "")
        // An empty alt_server leaves a single address.
        val addresses = if (MediaUtils.isEmpty(altServer)) arrayOf(server) else arrayOf(server, altServer)
        // This check comes after the address array is built; only this rejection passes true as
        // the last argument to sendImage.
        if (server.isEmpty() || id.isEmpty()) {
            mEnv.sendImage(id, "skipping (invalid command)", false, true)
            responseRef.exchange(MessageBuilder.buildErrorPacket("invalid request"))
            return null
        }

        val url = mEnv.settings.lookup(session.key, cacheKey)
        if (url != null) {
            responseRef.exchange(url)
            return null
        } else  if (session is Channel && messageBase.timestamp + /* 24h */86400000L < TimeUtils.getDeviceTimeBase()) {
            mEnv.sendImage(id, "skipping - old channel image", false, false)
            responseRef.exchange(MessageBuilder.buildErrorPacket("unknown"))
            return null
        }
        val ct = json.optString("ct")
        var sc = if (json.isNull("subchannel")) null else json.optString("subchannel")
        var f = if (json.isNull("for")) null else json.optString("for")
        // Without an explicit recipient, the author's role decides who gets the image
        if (session is Channel && session.isOnline2 && MediaUtils.isEmpty(f)) {
            // A missing role counts as 0.
            val r = if (json.isNull("role")) {
                0
            } else {
                json.optInt("role")
            }
            // In a restricted channel, a non-privileged author's image goes back to that author in
            // the admin subchannel.
            if (session.isRestrictedType && !ChannelUser.isPrivilegedRole(r)) {
                f = author?.name
                sc = "admin"
            } else if (sc == "admin" && !ChannelUser.hasAnyRole(r)) {
                f = author?.name
            }
        }
        val s = json.optString("s")
        // tts arrives in seconds and is stored in milliseconds.
        val tts = json.optLong("tts") * 1000
        val review = json.optBoolean("review", false)
        val approved = json.opt("approved")
        val vid = json.optString("vid", "")
        val rid = json.optLong("rid")
        val pid = json.optLong("pid")
        // A boolean approved gives 1 when true and 2 when false; otherwise the state is 0 under
        // review and 1 without review.
        val ts =
            when (approved) {
                is Boolean -> if (approved) 1 else 2
                else -> if (review) 0 else 1
            }
        val reviewedBy = json.optString("reviewed_by")
        return ImageMessage(messageBase, id, session as? Channel, sc, f, addresses, s, tts, ts, ct, pid, rid, review, reviewedBy, vid)
    }
}
