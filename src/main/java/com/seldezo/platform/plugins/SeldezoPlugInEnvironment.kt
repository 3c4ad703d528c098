/*
 * A PlugInEnvironment built from app globals. Most properties read AppGlobals, Singletons or
 * SeldezoBase afresh on every access. Only statusPlugIn is created once per instance, and registry
 * resolves the lazily created, process-wide PluginManager. Several nullable interface types are
 * narrowed to non-null here, including context, contactStore, messaging and registry.
 * DefaultPlugInEnvironment forwards its plugins, registry, context and runtime-state properties to
 * an instance of this class.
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
import com.seldezo.plugins.StatusBarNotificationManager
import com.seldezo.ui.SeldezoBase
import com.seldezo.ui.VibratorHelper
import lib.core.strings.LocalizedStrings
import com.seldezo.ui.settings.root.SettingsRootEnvironment
import com.seldezo.ui.settings.root.SettingsRootEnvironmentImpl

class SeldezoPlugInEnvironment : PlugInEnvironment {
    /**
     * Built once per environment instance, so plugins returns this same manager on every read.
     */
    private val statusPlugIn: StatusBarNotificationHost = StatusBarNotificationManager("status")

    override val settingsProvider: SettingsRootEnvironment
        get() = SettingsRootEnvironmentImpl()

    override val accountManager: AccountTaskRunner?
        get() = AppGlobals.network

    /**
     * Narrows the interface's nullable context; SeldezoBase.get() supplies it on each read.
     */
    override val context: Context
        get() = SeldezoBase.get()

    override val plugins: StatusBarNotificationHost
        get() = statusPlugIn

    override val coreState: SettingsProvider
        get() = AppGlobals.config

    /**
     * Throws a NullPointerException on every read while AppGlobals.contacts is null.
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

    override val contactStore: EntryDescriptor
        get() = AppGlobals.secondaryLogger

    override val audioState: AccountStateManager?
        get() = AppGlobals.network

    override val messaging: UiModeStore
        get() = AppGlobals.uiManager

    /**
     * The first read creates the PluginManager; later reads, and PlugInRegistry.getRegistry,
     * return the same one.
     */
    override val registry: ActivityRequestListener
        get() = PlugInRegistry.lazyRegistry.value

    override val account: AccountRecord?
        get() = AppGlobals.network?.account

    /**
     * Reads false when network is null, and otherwise follows isOfflineAllowed.
     */
    override val isConnected: Boolean
        get() = AppGlobals.network?.isOfflineAllowed ?: false

    /**
     * The inverse of the app's foreground flag, fetched from AppGlobals.getLazyValue() on each
     * read.
     */
    override val isInBackground: Boolean
        get() = !AppGlobals.getLazyValue().isForeground()

    /**
     * The same AppGlobals.deviceInfo object that coreServices returns, seen through
     * LocalizedStrings.
     */
    override val localeProvider: LocalizedStrings
        get() = AppGlobals.deviceInfo

    /**
     * Reads false whenever there is no network object.
     */
    override val isReconnecting: Boolean
        get() = AppGlobals.network?.isReconnecting() ?: false

    /** A short vibration per cue. */
    override val cuePlayer: CuePlayer
        get() = CuePlayer { VibratorHelper.vibrateShort() }
}
