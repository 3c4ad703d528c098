package com.seldezo.ui

import android.content.Context
import com.seldezo.client.core.ConfigItem

/**
 * The app side the client session is made for (its owner): the app's config, the notification
 * alerts for incoming messages, and the application.
 */
class Session(
    val config: ConfigItem,
    val alerts: NotificationAlerts,
    val application: SeldezoBaseApplication
) {
    val context: Context
        get() = application.applicationContext
}
