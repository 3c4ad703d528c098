/*
 * Starts loading the dispatch calls of one channel.
 */
package com.seldezo.client.core.dispatch

import app.contacts.Channel

interface CallLoader {
    fun loadCalls(channel: Channel)
}
