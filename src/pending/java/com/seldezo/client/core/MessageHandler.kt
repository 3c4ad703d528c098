package com.seldezo.client.core

import app.contacts.AdhocConversation

/**
 * Handles ad hoc conversations, with optional text or participant names.
 */
interface MessageHandler {
    fun handleConversation(conversation: AdhocConversation)

    fun handleConversationWithText(conversation: AdhocConversation, text: String)

    fun handleConversationNames(listener: ClientListener, conversation: AdhocConversation, names: Array<String>)

    fun handleNames(listener: ClientListener, names: Array<String>, text: String)
}
