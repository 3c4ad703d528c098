/*
 * Wraps a received message with voice fields, delegating the remaining MessageBase members to it
 * and always reporting flags as 1. MessageParser builds it after its codec and key checks pass.
 */
package com.seldezo.client.core.messages

import app.codec.ByteTransform
import app.contacts.ChannelUser

/**
 * Fields are filled by position: MessageParser passes the message id, codec id, codec header and
 * duration as kind, approvalState, imageData and recipients.
 */
class VoiceMessage(
    private val delegate: MessageBase,
    override val kind: Int,
    override val approvalState: Int,
    override val imageData: ByteArray,
    override val recipients: Int,
    override val pid: Long,
    override val key: ByteTransform?,
    override val role: String?,
    override val author2: ChannelUser?,
    override val isSigned: Boolean,
    override val text: String,
    override val rid: Long,
    override val vid: String?,
    override val isPending: Boolean,
    override val text3: String?,
    override val isReviewed: Boolean
) : MediaMessage, MessageBase by delegate {

    override val flags: Int
        get() = 1

    /** The playback gain set for the message's author (the session's per-user gain), 0 when none. */
    fun getGainAdjustment(): Int = com.seldezo.platform.AppServices.getClient()?.getContactGain(author?.name, 0) ?: 0
}
