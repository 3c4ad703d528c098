/*
 * Adds an attempt count and a retry check to a chat message.
 */
package com.seldezo.client.core.messages

@ExperimentalUnsignedTypes
interface RetryableMessage : ChatMessage {
    val attempts: Int
    fun canRetry(): Boolean
}
