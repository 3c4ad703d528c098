package com.seldezo.platform

import android.media.session.MediaSession
import com.seldezo.ui.SeldezoBase

/**
 * Takes the media buttons through a media session (Android 5+) while started: their events go
 * to MediaButtonCallback, which hands them to MediaButtonReceiver.
 */
class MediaButtonController : MediaButtonControl {
    private var session: MediaSession? = null

    @Synchronized
    override fun start() {
        if (session != null) return
        try {
            val s = MediaSession(SeldezoBase.getInstance(), "PTT media buttons")
            // Its events come on the main thread: start may run on one without a looper (the client's making)
            s.setCallback(MediaButtonCallback(), android.os.Handler(android.os.Looper.getMainLooper()))
            @Suppress("DEPRECATION")
            s.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)
            s.isActive = true
            session = s
        } catch (t: Throwable) {
            ServiceLocator.getFileStore().logError("(AUDIO) Failed to start the media button session", t)
        }
    }

    @Synchronized
    override fun stop() {
        val s = session ?: return
        session = null
        try {
            s.isActive = false
            s.release()
        } catch (ignored: Throwable) {
        }
    }
}
