package com.seldezo.client.core.refresh

/**
 * Single reconnect trigger, usable as a lambda.
 */
fun interface ReconnectAction {

    fun perform()
}
