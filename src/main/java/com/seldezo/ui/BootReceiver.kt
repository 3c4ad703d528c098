package com.seldezo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the device's boot broadcasts and the app's start intent (com.seldezo.intent.start) and
 * hands them to the one [BootHandler] of the process, which keeps what it has seen across intents.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        handler(context).handleIntent(intent)
    }

    companion object {
        private var bootHandler: BootHandler? = null

        @Synchronized
        private fun handler(context: Context): BootHandler {
            return bootHandler ?: BootHandler(context.applicationContext).also { bootHandler = it }
        }
    }
}
