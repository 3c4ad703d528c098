/*
 * Forwards screen broadcasts to the client: a SCREEN_OFF action marks the screen off, and any
 * other action or a null intent marks it on. Without a client it does nothing.
 */
package com.seldezo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.seldezo.platform.AppServices

class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val service = AppServices.getClient() ?: return
        val screenOff = "android.intent.action.SCREEN_OFF".equals(intent?.action, false)
        service.setScreenOff(screenOff)
    }
}
