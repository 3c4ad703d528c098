/*
 * Map key for alert timers, equal only for the exact same class with equal type and channel flag.
 * hashCode adds 1,000,000 for a channel and 2,000,000 otherwise, so channel type 2 gives
 * 1,000,002.
 */
package com.seldezo.ui.notifications.alerts

class TimerKey(
    type: Int,
    channel: Boolean
) {
    val type = type
    val channel = channel

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if ((other != null) && (TimerKey::class.java == other.javaClass)) {
            val otherKey = other as TimerKey
            return (type == otherKey.type) && (channel == otherKey.channel)
        }
        return false
    }

    override fun hashCode(): Int {
        return type + if (channel) 1000000 else 2000000
    }

    override fun toString(): String {
        return "SoundTimerIndex(type=$type, channel=$channel)"
    }
}
