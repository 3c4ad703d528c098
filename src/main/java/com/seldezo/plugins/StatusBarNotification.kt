package com.seldezo.plugins

/**
 * A status bar notification.
 */
interface StatusBarNotification {

    /**
     * Title.
     */
    var title: String?

    /**
     * Notification text.
     */
    var text: String?

    /**
     * Action to perform
     * when a user clicks a notification.
     */
    var action: (() -> Unit)?

    /**
     * The notification is added to the status bar, when and if set to true.
     */
    var isVisible: Boolean
}
