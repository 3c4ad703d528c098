/*
 * Single shared ItemFactory that wraps image message data in a ChatMessage. The data bytes are not
 * used.
 */
package app.history

import com.seldezo.client.core.messages.ImageMessageData

class MessageItemFactory private constructor() : ItemFactory {

    companion object {
        @JvmField
        val instance = MessageItemFactory()
    }

    override fun create(message: ImageMessageData, data: ByteArray?): ChatMessage {
        return ChatMessage(message)
    }
}
