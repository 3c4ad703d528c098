package com.seldezo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import com.seldezo.client.core.Analytics
import com.seldezo.platform.AppServices

class MediaButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
            val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            if (event != null) {
                AppServices.getLogger().warn("(MEDIA KEY) Headset key raw event $event")
                when (event.action) {
                    // Only press and release reach the handler, and nothing is forwarded when the
                    // handler is null. Every event carrying a KeyEvent is still logged.
                    KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP -> Analytics.getMediaKeyHandler()?.onKeyEvent(event)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
