/*
 * Implements OverlayEnvironment by reading each property from the global AppGlobals and Singletons
 * objects on every access, so nothing is cached and callers always see the current globals.
 * Properties reached through AppGlobals.network are null while network is null, and isConnected is
 * then false.
 */
package com.seldezo.ui.overlay

import app.collections.ThemedViewFactory
import app.collections.ViewFactory
import app.contacts.ContactList
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.MessageManager
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.Singletons
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.events.EventListener
import com.seldezo.platform.AppGlobals

class DefaultOverlayEnvironment : OverlayEnvironment {

    override val audio: SettingsProvider
        get() = AppGlobals.config

    override val accounts: UserSettings
        get() = AppGlobals.timeSource

    override val analytics: Analytics
        get() = Singletons.getAnalytics()

    override val connectionState: MessageManager?
        get() = AppGlobals.network?.audioController

    override val currentContact: ContactList?
        get() = AppGlobals.network?.contactStore

    override val isConnected: Boolean
        get() = AppGlobals.network?.isOfflineAllowed ?: false

    /**
     * Returns the shared ThemedViewFactory object itself rather than a new instance.
     */
    override val lifecycle: ViewFactory
        get() = ThemedViewFactory

    override val platformServices: AppLog
        get() = AppGlobals.fileStore

    override val preferences: MessageFormatter
        get() = AppGlobals.deviceInfo

    override val session: EventListener?
        get() = AppGlobals.network

    override val account: AccountRecord?
        get() = AppGlobals.network?.account

}
