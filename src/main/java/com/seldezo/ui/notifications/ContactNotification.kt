package com.seldezo.ui.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.picture.cache.RefCounted
import com.seldezo.ui.MainActivity
import net.beltator.R

/**
 * The system notification of one contact's unread items: the contact as title, each item as a
 * line (the latest collapsed), and a tap that opens the contact in MainActivity. A call alert
 * (type 2) repeats its sound through the controller's alert sink until the items are cleared.
 * The first item is added by the controller right after construction.
 */
class ContactNotification(
    private val controller: NotificationController,
    val key: String,
    firstItem: NotificationItem,
    channel: Boolean,
    appContext: Context,
    name: String,
    account: String,
    names: NotificationTargetFactory,
    baseContext: Context,
    baseName: String,
    baseChannel: Boolean,
    baseAccount: String,
    baseNames: NotificationTargetFactory,
    private val filter: NotificationFilter,
    notificationChannel: String
) : ContactNotificationBase(baseContext, baseName, baseChannel, baseAccount, baseNames) {
    private val notification: AppNotification = AppNotification.create(appContext, 0, notificationChannel)
    private var lines: List<String> = emptyList()

    // AppNotification holds its listener weakly, so this one lives in a field.
    private val listener = object : NotificationListener {
        override fun getImages(): List<RefCounted>? = null

        override fun refresh() {
            update()
        }

        override fun applyTo(builder: NotificationCompat.Builder) {
            this@ContactNotification.applyTo(builder)
        }
    }

    init {
        val intent = Intent(appContext, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("com.seldezo.fromNotification", true)
            .putExtra("com.seldezo.name", name)
            .putExtra("com.seldezo.channel", channel)
            .putExtra("com.seldezo.accountId", account)
        notification.setContentIntent(PendingIntent.getActivity(appContext, key.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT))
        notification.setAutoCancel(true)
        notification.setOngoing(false)
        notification.setSmallIcon(R.drawable.ic_message_incoming_notif)
    }

    /**
     * Title and lines from the current items; the author is hidden when the items are a grouped
     * alert.
     */
    private fun update() {
        val current = items.filterNotNull()
        val hideAuthor = filter.isGroupedAlert(this)
        lines = current.map { it.getDisplayText(contactName, isChannel, displayNames, hideAuthor) }
        val title = displayNames.createNotificationTarget(contactName, this, hideAuthor)?.label ?: contactName
        notification.setTitle(title)
        notification.setText(lines.lastOrNull())
        notification.setTicker(lines.lastOrNull())
        notification.setWhen(System.currentTimeMillis())
    }

    override fun onItemsChanged(added: NotificationItem?) {
        if (itemCount < 1) {
            controller.getNotificationSink().cancel(key)
            notification.setListener(null)
            if (notification.getNotification() != null) {
                notification.hide()
            }
            return
        }
        if (added != null && added.type == 2) {
            controller.getNotificationSink().schedule(key, added, isChannel)
        }
        notification.setListener(listener)
        notification.show()
    }

    override fun refresh() {
        notification.refresh()
    }

    /**
     * Several lines become an inbox list with their count.
     */
    override fun applyTo(builder: NotificationCompat.Builder?) {
        if (builder == null || lines.size < 2) {
            return
        }
        val style = NotificationCompat.InboxStyle()
        for (line in lines) {
            style.addLine(line)
        }
        builder.setStyle(style)
        builder.setNumber(lines.size)
    }
}
