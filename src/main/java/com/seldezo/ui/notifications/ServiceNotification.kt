package com.seldezo.ui.notifications

import android.app.Notification
import android.os.Build

/**
 * The service's foreground notification: OngoingStatusNotification shows the user's status and, while
 * the audio icon is on, the talk target with a push-to-talk button.
 */
class ServiceNotification(environment: NotificationEnvironment, id: Int, channelId: String) : ForegroundNotification {
    private val notification = OngoingStatusNotification(environment, id, channelId)

    override fun update() {
        notification.show()
    }

    override fun build(): Notification {
        notification.show()
        return notification.getNotification()
    }

    override fun getId(): Int = notification.getId()

    /**
     * The expanded custom view with the push-to-talk button needs the decorated custom view style
     * of Android 7.0 and later.
     */
    override fun isAudioIconSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    override fun setShowAudioIcon(show: Boolean) {
        notification.setActive(show)
    }

    override fun dismiss() {
        notification.release()
    }
}
