package com.seldezo.ui.notifications

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import app.picture.cache.RefCounted

/**
 * A plain status notification (update available, battery optimization and overlay warnings):
 * icon, title, text and a tap intent. With alert set, it sounds and shows with high priority each
 * time it is shown.
 */
class StatusNotification private constructor(private val notification: AppNotification) : NotificationListener {
    private var alert = false

    companion object {
        @JvmStatic
        fun create(context: Context, id: Int, channel: String): StatusNotification {
            return StatusNotification(AppNotification.create(context, id, channel))
        }
    }

    fun setIcon(icon: Int) {
        notification.setSmallIcon(icon)
    }

    fun setOngoing(ongoing: Boolean) {
        notification.setOngoing(ongoing)
    }

    fun setAutoCancel(autoCancel: Boolean) {
        notification.setAutoCancel(autoCancel)
    }

    fun setContentIntent(intent: PendingIntent?) {
        notification.setContentIntent(intent)
    }

    fun setTitle(title: CharSequence?) {
        notification.setTitle(title)
    }

    fun setText(text: CharSequence?) {
        notification.setText(text)
    }

    fun setTicker(ticker: CharSequence?) {
        notification.setTicker(ticker)
    }

    fun setWhen(time: Long) {
        notification.setWhen(time)
    }

    fun setAlert(alert: Boolean) {
        this.alert = alert
    }

    fun show() {
        notification.setListener(this)
        notification.show()
    }

    fun cancel() {
        if (notification.getNotification() != null) {
            notification.hide()
        }
        notification.setListener(null)
    }

    override fun getImages(): List<RefCounted>? = null

    override fun refresh() {
    }

    override fun applyTo(builder: NotificationCompat.Builder) {
        if (alert) {
            builder.setOnlyAlertOnce(false)
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        }
    }
}
