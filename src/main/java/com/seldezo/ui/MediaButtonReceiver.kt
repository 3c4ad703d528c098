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

        /**
         * The media session's first try at a media button (MediaButtonCallback): a key event of a
         * media button intent goes to the media key handler as the broadcast's does. False, so the
         * session handles it itself, for other intents or while there is no handler.
         */
        fun handleIntent(intent: Intent): Boolean {
            if (Intent.ACTION_MEDIA_BUTTON != intent.action || intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) == null) return false
            if (Analytics.getMediaKeyHandler() == null) return false
            MediaButtonReceiver().onReceive(AppServices.appContext, intent)
            return true
        }
    }
}
