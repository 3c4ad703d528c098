package com.seldezo.ui

import com.seldezo.client.core.ClientSession

/**
 * Run on the audio queue when a phone call starts (and messages are not played during calls):
 * the call takes the microphone, so a voice message being sent ends.
 */
class CallStartedTask(private val client: ClientSession) : Runnable {
    override fun run() {
        client.stopTransmitting()
    }
}
