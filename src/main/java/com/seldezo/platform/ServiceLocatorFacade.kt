package com.seldezo.platform

import android.content.Context
import android.content.Intent
import app.collections.EntryDescriptor
import app.lifecycle.AppStateTracker
import app.ui.mode.TextLog
import com.seldezo.client.core.ClientConfig
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.NotificationHandler
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.clientstate.ClientStateStore
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.platform.buttons.ButtonsManager
import com.seldezo.ui.ContactListSource
import com.seldezo.ui.LocaleManager

/**
 * `ServiceLocator`: static access, for Java and Kotlin callers, to the state kept in
 * ServiceLocator.kt (whose own class is ServiceLocatorKt) and in AppServices. Only config is a
 * field of its own, handed on by CoreServices when the application sets it.
 */
object ServiceLocator {

    @get:JvmName("configValue")
    @set:JvmName("configValue")
    lateinit var config: ClientConfig

    @JvmStatic
    fun getConfig(): ClientConfig = config

    /** The app settings, as AppServices keeps them (the main screen's name). */
    @JvmStatic
    fun getSettings(): ClientConfig = AppServices.getSettings()

    @JvmStatic
    @get:JvmName("appContextValue")
    val appContext: Context
        get() = AppServices.appContext

    @JvmStatic
    fun getAppContext(): Context = AppServices.appContext

    /** The app log. */
    @JvmStatic
    @get:JvmName("fileStoreValue")
    val fileStore: AppLog
        get() = com.seldezo.platform.fileStore

    @JvmStatic
    fun getFileStore(): AppLog = com.seldezo.platform.fileStore

    /** The BLE PTT button controller (see AppGlobals.getBleButtonController). */
    @JvmStatic
    fun getBleButtonController(): PlatformAudioController? = AppGlobals.getBleButtonController()

    @JvmStatic
    @get:JvmName("loggerValue")
    val logger: AppLog
        get() = com.seldezo.platform.fileStore

    @JvmStatic
    fun getLogger(): AppLog = com.seldezo.platform.fileStore

    /** UI text and formatting. */
    @JvmStatic
    @get:JvmName("deviceInfoValue")
    val deviceInfo: LocaleManager
        get() = AppServices.localeManager

    @JvmStatic
    fun getDeviceInfo(): LocaleManager = AppServices.localeManager

    @JvmStatic
    fun getFormatter(): LocaleManager = AppServices.localeManager

    @JvmStatic
    fun getLocalizer(): LocaleManager = AppServices.localeManager

    /** The client; null until ClientProvider has made it. */
    @JvmStatic
    @get:JvmName("networkValue")
    val network: ClientSession?
        get() = AppServices.client

    @JvmStatic
    fun getNetwork(): ClientSession? = AppServices.client

    @JvmStatic
    fun getClient(): ClientSession? = AppServices.client

    @JvmStatic
    @get:JvmName("uiRunnerValue")
    val uiRunner: Dispatcher
        get() = AppGlobals.uiRunner

    @JvmStatic
    fun getUiRunner(): Dispatcher = AppGlobals.uiRunner

    @JvmStatic
    @get:JvmName("timeSourceValue")
    val timeSource: UserSettings
        get() = com.seldezo.platform.timeSource

    @JvmStatic
    @get:JvmName("lazyValueValue")
    val lazyValue: AppStateTracker
        get() = stateTracker

    @JvmStatic
    @get:JvmName("voiceChannelsValue")
    val voiceChannels: ClientStateStore?
        get() = com.seldezo.platform.voiceChannels

    /** The message environment made with the client. */
    @JvmStatic
    @get:JvmName("eventLogValue")
    val eventLog: MessageEnvironment?
        get() = AppServices.getMessageEnvironment()

    @JvmStatic
    fun getEventLog(): MessageEnvironment? = AppServices.getMessageEnvironment()

    @JvmStatic
    @get:JvmName("messageQueueValue")
    val messageQueue: MessageEnvironment?
        get() = com.seldezo.platform.messageQueue

    @JvmStatic
    fun getContacts(): Alerter? = com.seldezo.platform.contacts

    @JvmStatic
    fun getMediaController(): NotificationHandler? = mediaController

    @JvmStatic
    fun getNotifications(): NotificationHandler? = mediaController

    @JvmStatic
    fun getNavigator(): ContactListSource? = navigator

    @JvmStatic
    fun getHistory(): TextLog? = history

    @JvmStatic
    fun getSecondaryLogger(): EntryDescriptor = secondaryLogger

    @JvmStatic
    fun getPttButtons(): ButtonsManager = AppGlobals.getPttButtons()

    @JvmStatic
    fun getButtons(): ButtonsManager = AppGlobals.getPttButtons()

    @JvmStatic
    fun getUiState(): base.client.state.UiState = base.client.state.UiState

    @JvmStatic
    fun isForeground(): Boolean = AppLifecycle.get().isForeground

    /** A copy of the intent the app was launched with. */
    @JvmStatic
    fun copyLaunchIntent(): Intent? = launchIntent
}
