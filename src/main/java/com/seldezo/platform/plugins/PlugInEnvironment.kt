package com.seldezo.platform.plugins

import android.content.Context
import app.accounts.state.AccountStateManager
import app.collections.EntryDescriptor
import app.collections.ViewFactory
import app.ui.mode.UiModeStore
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.accounts.AccountTaskRunner
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.events.EventListener
import com.seldezo.plugins.StatusBarNotificationHost
import com.seldezo.ui.settings.root.SettingsRootEnvironment
import lib.core.strings.LocalizedStrings

/**
 * Services offered to plug-ins. Nullable members may be absent, so callers must handle null.
 */
interface PlugInEnvironment {
    val audioState: AccountStateManager?

    val coreConfig: Alerter

    val coreContacts: EventListener?

    val coreLog: UserSettings

    val coreServices: MessageFormatter

    val coreSettings: AppLog

    val coreState: SettingsProvider

    val plugins: StatusBarNotificationHost

    /**
     * May be null here; SeldezoPlugInEnvironment narrows it to non-null.
     */
    val context: Context?

    val preferenceSource: ViewFactory

    val messaging: UiModeStore?

    val registry: ActivityRequestListener?

    val accountManager: AccountTaskRunner?

    val account: AccountRecord?

    val contactStore: EntryDescriptor?

    val settingsProvider: SettingsRootEnvironment?

    val analytics: Analytics?

    /** The app has no screen in the foreground. */
    val isInBackground: Boolean

    /** UI text by key (and error texts by code) from the current language. */
    val localeProvider: LocalizedStrings

    /** The session is signing in again after losing its connection. */
    val isReconnecting: Boolean

    /** Plays one short cue (a tick of a countdown that runs with no screen to show it); null when none can be played. */
    val cuePlayer: CuePlayer?

    val isConnected: Boolean
}
