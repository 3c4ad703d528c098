package com.seldezo.plugins

/**
 * Status bar notification host.
 */
interface StatusBarNotificationHost {

    /**
     * Creates a new notification.
     */
    fun createNotification(): StatusBarNotification

    /**
     * Completely removes all notifications from a status bar.
     */
    fun hideAll()

}
