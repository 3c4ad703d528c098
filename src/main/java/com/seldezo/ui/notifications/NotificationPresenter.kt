/*
 * Contract for holding notification items, applying them to a NotificationCompat builder and
 * refreshing.
 */
package com.seldezo.ui.notifications

import androidx.core.app.NotificationCompat

interface NotificationPresenter {
    val items: List<NotificationItem?>
    fun applyTo(builder: NotificationCompat.Builder?)
    fun refresh()
}
