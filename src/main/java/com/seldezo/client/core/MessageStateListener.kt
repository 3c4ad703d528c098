package com.seldezo.client.core

/**
 * Hears of the voice messages of the session (MessageManager: one starts or ends) and of the
 * selected contact changing; the foreground service updates its notification and broadcasts.
 */
interface MessageStateListener {
    fun onContactSelected()

    fun onMessageStateChanged()
}
