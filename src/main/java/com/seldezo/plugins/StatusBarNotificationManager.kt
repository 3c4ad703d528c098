package com.seldezo.plugins

/**
 * Status bar notification manager.
 */
internal class StatusBarNotificationManager constructor(private val statusBarNotificationChannelId: String) : StatusBarNotificationHost {

    /**
     * Notifications.
     */
    private val notifications: MutableSet<StatusBarNotification> = hashSetOf()

    /**
     * Monitor lock sync object.
     */
    private val lock: Any = Any()

    /**
     * Adds an existing notification.
     */
    fun addNotification(notification: StatusBarNotification) = synchronized(lock) {
        // The set ignores a notification that is already tracked, so showing it again adds no
        // duplicate.
        notifications += notification
    }

    /**
     * Removes an existing notification.
     */
    fun removeNotification(notification: StatusBarNotification) = synchronized(lock) {
        notifications -= notification
    }

    /**
     * Completely removes all notifications from a status bar.
     */
    override fun hideAll() = synchronized(lock) { notifications.toTypedArray() }.forEach {
        // The set was copied under the lock because hiding calls back into removeNotification,
        // which would change the set while it is being iterated.
        it.isVisible = false
    }

    /**
     * Creates a new notification.
     */
    override fun createNotification(): StatusBarNotification = PlugInNotificationStatusBarImpl(this, statusBarNotificationChannelId)

}
