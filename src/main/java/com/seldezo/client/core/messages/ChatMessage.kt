/*
 * Lists the read-only fields a chat message adds to the base message: ids, recipient count, body
 * text and time.
 */
package com.seldezo.client.core.messages

@ExperimentalUnsignedTypes
interface ChatMessage : MessageBase {
    val pid: Long
    val recipients: Int
    val parentId: Long
    val rid: Long
    val vid: String?
    val id: Long
    val text4: String
    val timeMillis: Long
}
