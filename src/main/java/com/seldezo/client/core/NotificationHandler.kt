/*
 * Lifecycle callbacks plus ways to show, update and clear notifications, show a plain message and
 * raise an alert for a contact or channel of an account.
 */
package com.seldezo.client.core

import com.seldezo.ui.notifications.NotificationItem

interface NotificationHandler : Callbacks {

    fun showNotification(account: NotificationItem, text: String)

    fun showNotificationWithAction(account: NotificationItem, text: String, action: String)

    fun showMessage(text: String)

    fun showAlert(contactName: String, isChannel: Boolean, accountId: String)

    fun updateNotification(account: NotificationItem, text: String, action: String)

    fun clearNotifications()
}
