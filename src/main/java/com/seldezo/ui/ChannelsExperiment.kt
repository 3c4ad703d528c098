/*
 * Keeps two flags for the channels experiment. joining is set by beginJoin and cleared by
 * onChannelJoined. The pending joined toast is armed on a join and shown once by showJoinedToast.
 */
package com.seldezo.ui

import app.contacts.Channel
import app.client.model.history.HistoryMode

import com.seldezo.platform.RemoteConfigManager
import com.seldezo.platform.ServiceLocator

object ChannelsExperiment {
    private var joinedToastPending = false

    private var joining = false

    @JvmStatic
    fun onChannelJoined(channel: Channel?) {
        // A null channel only clears joining. Otherwise the toast is armed, older history is
        // requested on the client session, and remote config picks the history screen or the talk
        // screen.
        if (channel != null) {
            joinedToastPending = true
            val base = SeldezoBase.getInstance()
            val client = base.client
            client.runOnSession {
                val s = channel
                val historyMode = HistoryMode.OLD
                client.downloadHistory(s, historyMode, true)
            }
            if (RemoteConfigManager.instance.isChannelsExperimentShowConversation()) {
                App.showHistory(channel.key)
            } else {
                App.showTalkScreen(channel.key, null, null)
            }
        }
        joining = false
    }

    @JvmStatic
    fun showJoinedToast() {
        if (!joinedToastPending) {
            return
        }
        // The flag is cleared before the toast is shown, so each join gives at most one toast.
        joinedToastPending = false
        Svc.showToast(
            ServiceLocator.getDeviceInfo().formatName("channels_experiment_joined_channel_toast"),
            null,
        )
    }

    @JvmStatic
    fun beginJoin() {
        joining = true
    }

    @JvmStatic
    val isJoining get() = joining

    /** The channels experiment is on for this install (remote config). */
    @JvmStatic
    fun isEnabled(): Boolean = RemoteConfigManager.instance.isChannelsExperimentShown()
}
