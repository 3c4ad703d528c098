package com.seldezo.client.core.messages

/**
 * Decides whether a message is one its owner handles.
 */
fun interface MessageFilter {
    fun matches(message: MessageBase): Boolean
}
