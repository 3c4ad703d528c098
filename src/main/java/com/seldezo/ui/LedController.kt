/*
 * Maps the client's audio state to one LedState and hands it to the subclass's applyState. With no
 * client, NONE is applied.
 */
package com.seldezo.ui

import com.seldezo.platform.AppServices

abstract class LedController : LedStateListener {

    override fun update() {
        var state = LedState.NONE

        val client = AppServices.getClient()
        if (client == null) {
            applyState(state)
            return
        }

        val transmitState = client.getAudio()

        // Incoming takes priority over outgoing, and outgoing over connecting. Each case also
        // needs a non-null stream; for example, connecting with no outgoing stream stays NONE.
        if (transmitState.isIncoming() && transmitState.getIncomingStream() != null) {
            state = LedState.INCOMING
        } else if (transmitState.isOutgoing() && transmitState.getOutgoingStream() != null) {
            state = LedState.OUTGOING
        } else if (transmitState.isConnecting() && transmitState.getOutgoingStream() != null) {
            state = LedState.CONNECTING_TO_SEND
        }

        applyState(state)
    }

    abstract fun applyState(state: LedState)

    enum class LedState {
        NONE,
        INCOMING,
        OUTGOING,
        CONNECTING_TO_SEND
    }
}
