package com.seldezo.client.core.um.restriction

import com.seldezo.client.core.messages.MessageBase

/**
 * Implementations must accept a null message and answer whether it falls under this restriction.
 */
interface MessageRestriction {
    /**
     * Determines if the specified message matches a restriction.
     *
     * @param message The message to match.
     * @return `true` if the message matches the restriction.
     */
    fun matches(message: MessageBase?): Boolean
}
