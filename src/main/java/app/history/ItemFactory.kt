/*
 * Builds a ChatMessage from image message data and optional raw bytes.
 */
package app.history

import com.seldezo.client.core.messages.ImageMessageData

interface ItemFactory {
    fun create(message: ImageMessageData, data: ByteArray?): ChatMessage
}
