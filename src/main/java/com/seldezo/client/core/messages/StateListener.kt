package com.seldezo.client.core.messages

/**
 * Told how a message request ended: sent or not, and whether it may be tried again.
 */
fun interface StateListener {
    fun onStateChanged(success: Boolean, retry: Boolean)
}
