package com.seldezo.platform

import android.content.Context
import android.content.Intent
import app.collections.EntryDescriptor
import app.contacts.DefaultContactController
import app.lifecycle.AppStateTracker
import app.transport.ConnectionCallbacks
import app.ui.mode.UiModeStore
import com.seldezo.client.core.ClientConfig
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.NotificationHandler
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.ValueProvider
import com.seldezo.client.core.clientstate.ClientStateStore
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.platform.buttons.ButtonsManager
import com.seldezo.ui.LocaleManager
import com.seldezo.ui.addon.AddOnRegistry

/**
 * Static access to the app-wide state kept in ServiceLocator.kt and AppServices, for Java
 * (getX()) and Kotlin (x or getX()) callers alike. Nothing is stored twice except config, which
 * CoreServices hands on when the application sets it.
 */
object AppGlobals {

    /** The app config; set by CoreServices.config. */
    @get:JvmName("configValue")
    @set:JvmName("configValue")
    lateinit var config: ClientConfig

    /** Posts to the main thread through the application's runner. */
    @JvmField
    val uiRunner: Dispatcher = object : Dispatcher {
        override fun post(task: Runnable) = AppServices.uiRunner.post(task)

        override fun schedule(task: Runnable, delay: Int) = AppServices.uiRunner.schedule(task, delay)
    }

    @JvmStatic
    fun getConfig(): ClientConfig = config

    @JvmStatic
    fun getUiRunner(): Dispatcher = uiRunner

    /** The runner work is handed to that must run on the main thread. */
    @JvmStatic
    fun getRunner(): Dispatcher = uiRunner

    /** Runs work on threads of its own (PowerManagerImpl's counted tasks). */
    @JvmStatic
    fun getBackgroundExecutor(): PowerManagerImpl = PowerManagerImpl.getInstance()

    /** The app log. */
    @JvmStatic
    @get:JvmName("fileStoreValue")
    val fileStore: AppLog
        get() = com.seldezo.platform.fileStore

    @JvmStatic
    fun getFileStore(): AppLog = com.seldezo.platform.fileStore

    @JvmStatic
    fun getLogger(): AppLog = com.seldezo.platform.fileStore

    /** UI text and formatting (LocaleManager). */
    @JvmStatic
    @get:JvmName("deviceInfoValue")
    val deviceInfo: LocaleManager
        get() = AppServices.localeManager

    @JvmStatic
    fun getDeviceInfo(): LocaleManager = AppServices.localeManager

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
    fun getClientSession(): ClientSession? = AppServices.client

    @JvmStatic
    fun getAppContext(): Context = AppServices.appContext

    @JvmStatic
    fun getContext(): Context = AppServices.appContext

    @JvmStatic
    fun getLazyValue(): AppStateTracker = stateTracker

    @JvmStatic
    @get:JvmName("timeSourceValue")
    val timeSource: UserSettings
        get() = com.seldezo.platform.timeSource

    @JvmStatic
    fun getTimeSource(): UserSettings = com.seldezo.platform.timeSource

    /** The PTT buttons; they are made together with the client. */
    @JvmStatic
    @get:JvmName("pttButtonsValue")
    val pttButtons: ButtonsManager
        get() = checkNotNull(AppServices.buttonsManager) { "PTT buttons are made with the client" }

    @JvmStatic
    fun getPttButtons(): ButtonsManager = pttButtons

    @JvmStatic
    @get:JvmName("contactsValue")
    val contacts: Alerter?
        get() = com.seldezo.platform.contacts

    @JvmStatic
    fun getContacts(): Alerter? = com.seldezo.platform.contacts

    @JvmStatic
    @get:JvmName("contactsCacheValue")
    val contactsCache: ValueProvider?
        get() = com.seldezo.platform.contactsCache

    @JvmStatic
    @get:JvmName("secondaryLoggerValue")
    val secondaryLogger: EntryDescriptor
        get() = com.seldezo.platform.secondaryLogger

    @JvmStatic
    fun getSecondaryLogger(): EntryDescriptor = com.seldezo.platform.secondaryLogger

    @JvmStatic
    @get:JvmName("uiManagerValue")
    val uiManager: UiModeStore
        get() = com.seldezo.platform.uiManager

    @JvmStatic
    fun getMediaController(): NotificationHandler? = mediaController

    @JvmStatic
    fun getNotifications(): ConnectionCallbacks? = notifications

    @JvmStatic
    fun getNotifyHub(): DefaultContactController = notifyHub

    @JvmStatic
    fun getAddOnRegistry(): AddOnRegistry = addOnRegistry

    @JvmStatic
    fun getVoiceChannels(): ClientStateStore? = voiceChannels

    /** The message environment made with the client. */
    @JvmStatic
    fun getEventLog(): MessageEnvironment? = AppServices.getMessageEnvironment()

    @Volatile
    private var bleButtons: PlatformAudioController? = null

    /**
     * The BLE PTT button controller (scanning, GATT connections, signal and battery), made on
     * first use for the PTT buttons; null before the app context is set.
     */
    @JvmStatic
    fun getBleButtonController(): PlatformAudioController? {
        bleButtons?.let { return it }
        if (!AppServices.hasAppContext()) {
            return null
        }
        synchronized(this) {
            val made = bleButtons ?: BleButtonManager.createScanner(pttButtons)
            bleButtons = made
            return made
        }
    }

    @JvmStatic
    fun setBleButtonController(controller: PlatformAudioController?) {
        bleButtons = controller
    }

    /** The BLE PTT button controller as the button store refreshes paired buttons from it. */
    @JvmStatic
    fun getBleManager(): BleButtonManager? = getBleButtonController() as? BleButtonManager

    /** The SPP button service as the button store refreshes paired buttons from it. */
    @JvmStatic
    fun getSppManager(): BluetoothSppManager? = AppServices.getButtonService() as? BluetoothSppManager

    /** A copy of the intent the app was launched with. */
    @JvmStatic
    fun copyLaunchIntent(): Intent? = launchIntent
}
