package com.seldezo.client.core.messages

import app.contacts.ContactItem
import app.history.ChatMessage

/**
 * onPrompt loads the image a captioned message names (its caption is the image's address) and
 * hands its bytes to the callback, as ImageMessageHandler stores them.
 */
interface MessageHandler {
    fun onPrompt(text: CharSequence, callback: Function1<ByteArray, Unit>)
    fun onContactMessage(data: ImageMessageData, contact: ContactItem, message: ChatMessage?, isIncoming: Boolean, text: String, notify: Boolean)
}
