package com.seldezo.client.core.messages

import com.seldezo.client.core.events.Event

/**
 * A chat message (text or location) changed in the message store: the message, its id and the
 * event type.
 */
class ChatEvent(val message: Any?, val messageId: String, type: Int) : Event(type, message)
