/*
 * Reports grouping only when groupAlerts is on, the first item with a non-empty messageId belongs
 * to a group-like User session, and another item carries a different non-empty messageId.
 */
package com.seldezo.ui.notifications

import app.contacts.User
import com.seldezo.client.core.SettingsProvider

class NotificationFilter(private val config: SettingsProvider) {
    fun isGroupedAlert(notification: ContactNotificationBase): Boolean {
        if (!(config.groupAlerts.value as Boolean)) {
            return false
        }
        val item = notification.items.find { i -> !i?.message?.messageId.isNullOrEmpty() } ?: return false
        val message = item.message
        if (message == null) {
            return false
        }
        val user = message.session as? User
        return if (user == null || !user.isGroupLike()) {
            false
        } else {
            notification.items.any { i ->
                val mId = i?.message?.messageId
                !mId.isNullOrEmpty() && mId != message.messageId
            }
        }
    }
}
