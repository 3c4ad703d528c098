/*
 * A singleton PlugInEnvironment that answers each property either straight from AppGlobals or
 * Singletons or by forwarding to one private SeldezoPlugInEnvironment. Every getter is evaluated
 * on each read, so results follow the current globals instead of being cached. The forwarded
 * properties inherit that class's behaviour: one shared status host, the lazily created
 * PluginManager, and the foreground, reconnect and cue logic. Several types here are declared
 * nullable where the delegate declares them non-null.
 */
package com.seldezo.platform.plugins

import android.content.Context
import app.accounts.state.AccountStateManager
import app.collections.EntryDescriptor
import app.collections.ThemedViewFactory
import app.collections.ViewFactory
import app.ui.mode.UiModeStore
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.accounts.AccountTaskRunner
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.Singletons
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.events.EventListener
import com.seldezo.platform.AppGlobals
import com.seldezo.plugins.StatusBarNotificationHost
import com.seldezo.ui.settings.root.SettingsRootEnvironment
import com.seldezo.ui.settings.root.SettingsRootEnvironmentImpl
import lib.core.strings.LocalizedStrings

object DefaultPlugInEnvironment : PlugInEnvironment {
    /**
     * plugins, registry, context, isInBackground, localeProvider, isReconnecting and cuePlayer go through this instance, so every read of
     * plugins returns its one status host.
     */
    private val seldezoPlugInEnvironment = SeldezoPlugInEnvironment()

    /**
     * Each read constructs a new SettingsRootEnvironmentImpl, so a caller that needs the same
     * instance twice must keep its own reference.
     */
    override val settingsProvider: SettingsRootEnvironment
        get() = SettingsRootEnvironmentImpl()

    /**
     * accountManager, coreContacts and audioState all return AppGlobals.network under different
     * interfaces, and all are null while network is null.
     */
    override val accountManager: AccountTaskRunner?
        get() = AppGlobals.network

    override val plugins: StatusBarNotificationHost
        get() = seldezoPlugInEnvironment.plugins

    override val coreState: SettingsProvider
        get() = AppGlobals.config

    /**
     * The `!!` throws a NullPointerException on every read while AppGlobals.contacts is null.
     */
    override val coreConfig: Alerter
        get() = AppGlobals.contacts!!

    override val coreServices: MessageFormatter
        get() = AppGlobals.deviceInfo

    override val coreLog: UserSettings
        get() = AppGlobals.timeSource

    override val coreSettings: AppLog
        get() = AppGlobals.fileStore

    override val analytics: Analytics
        get() = Singletons.getAnalytics()

    override val coreContacts: EventListener?
        get() = AppGlobals.network

    override val preferenceSource: ViewFactory
        get() = ThemedViewFactory

    override val contactStore: EntryDescriptor?
        get() = AppGlobals.secondaryLogger

    override val audioState: AccountStateManager?
        get() = AppGlobals.network

    /**
     * Resolves the lazy PluginManager through the delegate, which is the same object
     * PlugInRegistry.getRegistry returns.
     */
    override val registry: ActivityRequestListener
        get() = seldezoPlugInEnvironment.registry

    override val messaging: UiModeStore?
        get() = AppGlobals.uiManager

    override val account: AccountRecord?
        get() = AppGlobals.network?.account

    /**
     * True only when network exists and its isOfflineAllowed is true; with no network this reads
     * false.
     */
    override val isConnected: Boolean
        get() = AppGlobals.network?.isOfflineAllowed ?: false

    override val context: Context?
        get() = seldezoPlugInEnvironment.context

    override val isInBackground: Boolean
        get() = seldezoPlugInEnvironment.isInBackground

    override val localeProvider: LocalizedStrings
        get() = seldezoPlugInEnvironment.localeProvider

    override val isReconnecting: Boolean
        get() = seldezoPlugInEnvironment.isReconnecting

    override val cuePlayer: CuePlayer?
        get() = seldezoPlugInEnvironment.cuePlayer
}
