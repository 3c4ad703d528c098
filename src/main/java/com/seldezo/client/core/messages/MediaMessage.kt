/*
 * Lists the fields of a media message: kind, image bytes, author, review and pending state,
 * recipients, key transform, approval, ids, signing and role.
 */
package com.seldezo.client.core.messages

import app.codec.ByteTransform
import app.contacts.ChannelUser

@ExperimentalUnsignedTypes
interface MediaMessage : MessageBase {
    val kind: Int
    val imageData: ByteArray?
    val author2: ChannelUser?
    val isReviewed: Boolean
    val recipients: Int
    val text3: String?
    val key: ByteTransform?
    val isPending: Boolean
    val approvalState: Int
    val vid: String?
    val pid: Long
    val rid: Long
    val isSigned: Boolean
    val role: String?
}
