package com.seldezo.client.core.refresh

/**
 * Receives a status code and a flag for whether listeners should be notified.
 */
fun interface RefreshCallback {

    fun onStatus(status: Int, isIf: Boolean)
}
