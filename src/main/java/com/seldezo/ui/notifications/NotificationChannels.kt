package com.seldezo.ui.notifications

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

/**
 * The app's notification channel groups and channels (Android 8 and up). Creating one that exists
 * again updates its name, as the system allows.
 * The ids given here are registered with the package name in front (package.id), which is
 * how ChannelNotification looks a channel up.
 */
object NotificationChannels {

    @JvmStatic
    @TargetApi(26)
    fun createGroup(context: Context, id: String, name: CharSequence?) {
        if (Build.VERSION.SDK_INT < 26) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        nm.createNotificationChannelGroup(NotificationChannelGroup(context.packageName + "." + id, name ?: id))
    }

    /**
     * importance is a NotificationManager importance; sound null means a silent channel. vibrate,
     * lightColor with lights, and showBadge set the channel's other alerts.
     */
    @JvmStatic
    @TargetApi(26)
    fun createChannel(
        context: Context, id: String, name: CharSequence?, groupId: String?, importance: Int,
        sound: Uri?, vibrate: Boolean, lightColor: Int, lights: Boolean, showBadge: Boolean
    ) {
        if (Build.VERSION.SDK_INT < 26) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        val channel = NotificationChannel(context.packageName + "." + id, name ?: id, importance)
        if (groupId != null) channel.group = context.packageName + "." + groupId
        if (sound != null) {
            channel.setSound(sound, AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
        } else {
            channel.setSound(null, null)
        }
        channel.enableVibration(vibrate)
        channel.enableLights(lights)
        if (lights) channel.lightColor = lightColor
        channel.setShowBadge(showBadge)
        nm.createNotificationChannel(channel)
    }
}
