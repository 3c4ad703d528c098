package com.seldezo.client.core.um.restriction

import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.MessageFormatter
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppStorage
import com.seldezo.platform.PowerManagerImpl

class ClientRestrictionHost(private val client: ClientSession) : RestrictionHost {

    // Keep a state of restriction in platform preferences
    override fun setActive(active: Boolean) {
        // Persisted in platform preferences, so the state survives a restart.
        // Stored only while on (isRestricted reads the key's presence; off is its default, not stored).
        if (active) AppStorage.getInstance().putBoolean("mdmMessageRestrictionActive", true) else AppStorage.getInstance().remove("mdmMessageRestrictionActive")
    }

    // Runner for background work
    override val dispatcher: Dispatcher
        get() = PowerManagerImpl.get().backgroundRunner

    override val alerter: Alerter
        get() = client.alerter

    override val isOfflineAllowed: Boolean
        get() = client.isOfflineAllowed

    /**
     * Reads presence of the preference key, not its stored boolean value.
     */
    override val isRestricted: Boolean
        // Keep a state of restriction in platform preferences
        get() = AppStorage.getInstance().contains("mdmMessageRestrictionActive")

    override val defaultReason: String
        get() = AppGlobals.deviceInfo?.formatName("toast_default_touch_disable_reason") ?: ""

    override var reason: String?
        get() {
            // Empty string when no device info is available.
            val fallback = AppGlobals.deviceInfo?.formatName("toast_default_touch_disable_reason") ?: ""
            // A stored reason wins; otherwise the same text as defaultReason is returned.
            return AppStorage.getInstance().getString("mdmMessageRestrictionReason") ?: fallback
        }
        set(v) {
            // No reason is not stored (putString keeps null as ""), so the default text stands in for it.
            if (v != null) AppStorage.getInstance().putString("mdmMessageRestrictionReason", v) else AppStorage.getInstance().remove("mdmMessageRestrictionReason")
        }

    override fun refreshState() {
        // Status and the solo flag are sampled on the calling thread, then applied on the session
        // thread.
        val account = client.account
        val status = account.status
        val solo = account.isSolo
        client.runOnSession {
            client.setStatusFlags(status, solo, true)
        }
    }

    /**
     * Device info doubles as the formatter and may be null.
     */
    override val formatter: MessageFormatter?
        get() = AppGlobals.deviceInfo

    /**
     * Resets the audio controller.
     */
    override fun resetAudio() {
        // Called only when a restriction is being switched on.
        client.audioController.reset()
    }
}
