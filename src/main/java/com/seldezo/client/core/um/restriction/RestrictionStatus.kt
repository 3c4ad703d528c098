package com.seldezo.client.core.um.restriction

/**
 * @property active `true` if message restriction is active.
 * @property serverKey Key (id) of message restriction on server side.
 * @property message Description of message restriction in human language.
 */
class RestrictionStatus(
    val active: Boolean,
    val serverKey: CharSequence,
    val message: CharSequence?
) {
    /**
     * Equality and hashCode both use active, serverKey and message, so they stay consistent.
     * CharSequence equality depends on the concrete type: a String and a StringBuilder with the
     * same text are not equal.
     */
    override fun equals(other: Any?): Boolean = this === other || (
            other is RestrictionStatus
                    && active == other.active
                    && serverKey == other.serverKey
                    && message == other.message
            )

    override fun hashCode(): Int {
        // Standard 31-multiplier combination; a null message contributes 0.
        var result = if (active) 1 else 0
        result = 31 * result + (serverKey?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MessageRestrictionStatus(active=$active, serverKey=$serverKey, message=$message)"
    }

}
