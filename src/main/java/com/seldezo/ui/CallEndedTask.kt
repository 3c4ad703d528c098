package com.seldezo.ui

import com.seldezo.client.core.ClientSession

/**
 * Run on the audio queue when the phone call ends: the client refreshes its status with the
 * server, if it is online, so contacts see it available again.
 */
class CallEndedTask(private val client: ClientSession) : Runnable {
    override fun run() {
        client.refreshIfOnline()
    }
}
