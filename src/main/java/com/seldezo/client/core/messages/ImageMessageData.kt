/*
 * Lists the image-message fields that ImageMessageHandler reads: caption, routing targets, server
 * addresses, review and approval state, and ids.
 */
package com.seldezo.client.core.messages

import app.contacts.Channel

@ExperimentalUnsignedTypes
interface ImageMessageData : MessageBase {
    val caption: CharSequence?
    val text5: CharSequence?
    val contentType: String?
    val timestamp3: Long
    val timeMillis: Long
    val targetUser: String?
    val channel: Channel?
    val role: String?
    val serverAddresses: Array<String>
    val source: String?
    val pid: Long
    val rid: Long
    val isReview: Boolean
    /**
     * ImageMessageParser sets 1 for approved or not under review, 2 for rejected and 0 for pending
     * review.
     */
    val approvalState: Int
    val reviewedBy: String?
    val vid: String?
}
