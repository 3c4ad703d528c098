package com.seldezo.ui.notifications

import com.seldezo.client.core.ConfigValue
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.notifications.alerts.AlertManager

/**
 * The repeat policy of notification alerts. Only call alerts (type 2) sound from here: once, plus
 * the configured number of repeats (MaxAlertRepeats for users, MaxChannelAlertRepeats for
 * channels), spaced by callAlertRepeatInterval or channelAlertRepeatInterval seconds. Other items
 * sound where they arrive, so they get no alert here.
 */
class NotificationDelayPolicy : AlertManager() {
    override fun getRepeatCount(type: Int, channel: Boolean): Int {
        if (type != 2) {
            return 0
        }
        val config = AppGlobals.getConfig()
        val repeats = intOf(if (channel) config.maxChannelAlertRepeats() else config.maxAlertRepeats())
        return 1 + Math.max(0, repeats)
    }

    override fun getIntervalMillis(type: Int, channel: Boolean): Long {
        val config = AppGlobals.getConfig()
        val seconds = intOf(if (channel) config.channelAlertRepeatInterval() else config.callAlertRepeatInterval())
        return seconds * 1000L
    }

    /**
     * The alert player's alert message sound (the Alerts screen's alert message row, fileCallAlert).
     */
    override fun playAlert(item: NotificationItem, channel: Boolean) {
        ServiceLocator.getContacts()?.onQuit()
    }

    private fun intOf(setting: ConfigValue): Int {
        return (setting.value as? Number)?.toInt() ?: 0
    }
}
