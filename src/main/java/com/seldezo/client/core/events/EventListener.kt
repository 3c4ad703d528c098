/*
 * Callback contract: one generic event handler plus two request-state notifications.
 */
package com.seldezo.client.core.events

interface EventListener {

    fun onEvent(event: Event)

    fun onStateChanged(request: RequestListener)

    fun onStateUpdated(request: RequestListener)
}
