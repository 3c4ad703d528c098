/*
 * An event that carries a message and optional text, with its id passed to the Event base.
 */
package com.seldezo.client.core.messages

import com.seldezo.client.core.events.Event

class MessageEvent(
        val message: MessageBase,
        val text: String?,
        id: Int
) : Event(id)
