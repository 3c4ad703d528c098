/*
 * Clears an ended call later, and only if it is still the channel's active call.
 */
package com.seldezo.client.core.dispatch

import app.contacts.Channel

internal class DelayedClearTask(
    private val handler: CallEventHandler,
    private val channel: Channel,
    private val callId: Long) : Runnable {

    override fun run() {
        // The channel is republished only when the clear happened.
        if (channel.dispatchInfo?.finishCall(callId) == true) {
            handler.environment.updateChannel(channel)
        }
    }
}
