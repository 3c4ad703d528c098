package com.seldezo.client.core.messages

import app.contacts.ContactItem
import app.history.ChatMessage

/**
 * onPrompt's callback takes a nullable Boolean and returns a String.
 */
interface MessageHandler {
    fun onPrompt(text: CharSequence, callback: Function1<Boolean?, kotlin.String>)
    fun onContactMessage(data: ImageMessageData, contact: ContactItem, message: ChatMessage?, isIncoming: Boolean, text: String, notify: Boolean)
}
