package com.seldezo.ui.notifications

import android.app.Notification

/**
 * The ongoing notification that keeps the service in the foreground.
 */
interface ForegroundNotification {
    /**
     * Rebuilds and posts the notification from the current state.
     */
    fun update()

    /**
     * Builds (and posts) the notification, for startForeground.
     */
    fun build(): Notification

    fun getId(): Int

    /**
     * Whether this notification can show the talk target with its push-to-talk button.
     */
    fun isAudioIconSupported(): Boolean

    fun setShowAudioIcon(show: Boolean)

    /**
     * Takes the notification off the screen for good.
     */
    fun dismiss()
}
