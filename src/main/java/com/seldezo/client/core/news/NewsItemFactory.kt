/*
 * Wraps NewsMessage data in a NewsChatMessage that keeps the image bytes. Any other message
 * becomes a plain ChatMessage and the imageData argument is dropped.
 */
package com.seldezo.client.core.news

import app.history.ChatMessage
import app.history.ItemFactory
import com.seldezo.client.core.messages.ImageMessageData

/** Produces instances of `NewsChatMessage` for the client. */
object NewsItemFactory : ItemFactory {
	override fun create(message: ImageMessageData, imageData: ByteArray?): ChatMessage {
		val newsMessage = message as? NewsMessage
		if (newsMessage != null) {
			return NewsChatMessage(newsMessage, imageData)
		}
		return ChatMessage(message)
	}
}
