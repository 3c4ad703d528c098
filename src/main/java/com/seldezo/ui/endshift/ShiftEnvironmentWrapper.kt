package com.seldezo.ui.endshift

import android.content.Context
import android.content.SharedPreferences
import app.accounts.state.AccountStateManager
import app.accounts.state.ContactDisplay
import app.accounts.state.TargetType
import app.history.MessageHistory
import com.seldezo.client.accounts.AccountManager
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.ui.profile.DefaultProfileUpdater
import com.seldezo.ui.profile.ProfileUpdater
import app.chatitems.HistoryStore

/**
 * What the shift logic works with, over the session's message environment: the session and its
 * accounts, the history and the recents to clear, the profile updater, the shift's own stored
 * state and the settings.
 */
class ShiftEnvironmentWrapper(val messages: MessageEnvironment) {
    /**
     * Finds how an account is shown (AccountResultCallback applies it after an account change).
     */
    fun interface DisplayResolver {
        fun resolve(type: TargetType): ContactDisplay
    }

    val client: ClientSession?
        get() = AppGlobals.getClient()

    /**
     * The accounts of the session; only asked for while a session exists.
     */
    val account: AccountManager
        get() = client!!.getAccountManager()

    val settingsStore: AccountStateManager
        get() = client!!

    val addResolver: DisplayResolver? = DisplayResolver { type -> ContactDisplay(AppGlobals.getClient(), type) }

    val isConnected: Boolean
        get() = client?.isConnected() == true

    /**
     * The session is signing in again, so a connection may come back soon.
     */
    val isReconnecting: Boolean
        get() = client?.isSigningIn() == true

    val history: MessageHistory?
        get() = client?.getMessageHistory()

    val recents: HistoryStore
        get() = messages.history

    internal val profiles: ProfileUpdater
        get() = DefaultProfileUpdater

    val backgroundRunner: Dispatcher
        get() = PowerManagerImpl.get().getBackgroundRunner()

    val preferences: SharedPreferences
        get() = AppGlobals.getAppContext().getSharedPreferences("shift", Context.MODE_PRIVATE)

    val isNameRequired: Boolean
        get() = AppGlobals.getConfig().requireNameToStartShift().value == true
}
