package com.seldezo.platform

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.contacts.Contact
import com.seldezo.ui.Session
import com.seldezo.client.core.ClientConfig
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.client.core.messages.ImageMessageSender
import com.seldezo.client.core.clientstate.ClientStateStore
import com.seldezo.core.CoreEnvironment
import com.seldezo.core.DeviceInfo
import com.seldezo.core.Network
import com.seldezo.core.TimeSource
import com.seldezo.core.UiRunner
import com.seldezo.core.bluetooth.BleDeviceManager
import com.seldezo.core.settings.SettingsEvents
import com.seldezo.platform.buttons.ButtonsManager
import com.seldezo.platform.hooks.DefaultPlatformHooks
import com.seldezo.platform.tasks.TaskQueueWrapper
import com.seldezo.ui.BaseCallbacks
import com.seldezo.ui.LocaleManager
import com.seldezo.ui.SeldezoBase
import com.seldezo.ui.components.UiComponents
import com.seldezo.ui.notifications.NotificationController

/**
 * The app-wide services. SeldezoBaseApplication fills the first ones in its init block
 * (context, ui runner, config, time source, environment, device info); ClientProvider adds the
 * client and the parts built with it once the client exists.
 *
 * Names that Java reads as fields and Kotlin also calls as getX() are kept as fields with a
 * renamed property getter, so both forms compile.
 */
object AppServices {

    @JvmField
    val instance: AppServices = this

    /** The application context; set through CoreServices.context. */
    @get:JvmName("appContextValue")
    @set:JvmName("appContextValue")
    lateinit var appContext: Context

    @get:JvmName("uiRunnerValue")
    @set:JvmName("uiRunnerValue")
    lateinit var uiRunner: UiRunner

    @get:JvmName("configValue")
    @set:JvmName("configValue")
    lateinit var config: ClientConfig

    /** The app's settings: the same object as config; set through CoreServices.config. */
    @get:JvmName("settingsValue")
    @set:JvmName("settingsValue")
    lateinit var settings: ClientConfig

    /** The config under the names the screens read their theme from; set with it. */
    @get:JvmName("themeValue")
    @set:JvmName("themeValue")
    lateinit var theme: ClientConfig

    @get:JvmName("uiSettingsValue")
    @set:JvmName("uiSettingsValue")
    lateinit var uiSettings: ClientConfig

    @get:JvmName("appearanceValue")
    @set:JvmName("appearanceValue")
    lateinit var appearance: ClientConfig

    @JvmField
    var client: ClientSession? = null

    @JvmField
    var timeSource: TimeSource? = null

    @JvmField
    var environment: CoreEnvironment? = null

    @JvmField
    var deviceInfo: DeviceInfo? = null

    @JvmField
    var uiComponents: UiComponents? = null

    @JvmField
    var sessionHolder: ClientSessionHolder? = null

    @JvmField
    var buttonsManager: ButtonsManager? = null

    @JvmField
    var taskRunner: TaskQueueWrapper? = null

    /** Handler of the main thread, for posting work to the UI. */
    @JvmField
    val mainThread: Handler = Handler(Looper.getMainLooper())

    private var initialized = false
    private var testEnvironment = false
    private var buttonHandler: Any? = null
    private var contactSession: Session? = null
    private var readyCallbackHolder: Any? = null
    private var clientStorage: ClientStateStore? = null
    private var databaseProvider: DefaultPlatformHooks? = null
    private var messageEnvironment: MessageEnvironment? = null
    private var messageManager: ImageMessageSender? = null
    private var languageEvents: Any? = null
    private var alertNotifications: NotificationController? = null
    private var currentContactProvider: (() -> Contact?)? = null

    /** The one LocaleManager: UI text, and the formatter ServiceLocator.kt keeps as deviceInfo. */
    @JvmStatic
    val localeManager: LocaleManager by lazy {
        LocaleManager(BaseCallbacks(SeldezoBase.getInstance())).also {
            com.seldezo.platform.deviceInfo = it
        }
    }

    @JvmStatic
    fun getContext(): Context = appContext

    /** True once the application has set its context. */
    @JvmStatic
    fun hasAppContext(): Boolean = ::appContext.isInitialized

    @Volatile
    private var buttonMonitor: com.seldezo.core.buttons.ButtonMonitor? = null

    /** Signal and battery of the BLE PTT buttons; null while there is no BLE button controller. */
    @JvmStatic
    fun getButtonMonitor(): com.seldezo.core.buttons.ButtonMonitor? {
        val controller = AppGlobals.getBleButtonController() ?: return null
        val current = buttonMonitor
        if (current != null && current.controller === controller) {
            return current
        }
        return com.seldezo.core.buttons.ButtonMonitor(controller).also { buttonMonitor = it }
    }

    /** The Bluetooth SPP button service (serial links to SPP PTT buttons); made on first use. */
    @JvmField
    @Volatile
    var buttonService: AudioDeviceController? = null

    @JvmStatic
    fun getButtonService(): AudioDeviceController {
        buttonService?.let { return it }
        synchronized(this) {
            val made = buttonService ?: BluetoothSppManager()
            buttonService = made
            return made
        }
    }

    @JvmStatic
    fun getUiRunner(): UiRunner = uiRunner

    @JvmStatic
    fun getConfig(): ClientConfig = config

    @JvmStatic
    fun config(): ClientConfig = config

    @JvmStatic
    fun getSettings(): ClientConfig = settings

    @JvmStatic
    fun settings(): ClientConfig = settings

    // ---- client

    @JvmStatic
    fun getClient(): ClientSession? = client

    @JvmStatic
    fun clientSession(): ClientSession? = client

    @JvmStatic
    fun getSession(): ClientSession? = client

    @JvmStatic
    fun session(): ClientSession? = client

    /** The active network's profile. */
    @JvmStatic
    fun getNetwork(): Network? = client?.getNetwork() as Network?

    /** The network built into the app (its default customization). */
    @JvmStatic
    fun getDefaultNetwork(): Network? = client?.getDefaultCustomization() as Network?

    /**
     * The active network's customization (its profile): the error texts and the password policy
     * (minimum length) are read from it.
     */
    @JvmStatic
    fun getCustomization(): app.collections.EntryDescriptor? = client?.getMainProfile()

    @JvmStatic
    fun getPasswordPolicy(): app.collections.EntryDescriptor? = getCustomization()

    /** The account's settings (the config object). */
    @JvmStatic
    fun getAccount(): ClientConfig = config

    /** The owner client requests report back to: the application. */
    @JvmStatic
    fun getActivityCallbacks(): shared.common.app.ActivityCallbacks = com.seldezo.ui.SeldezoBaseApplication.getInstance()

    /** The contact cache built together with the client. */
    @JvmStatic
    fun setSession(session: Session?) {
        contactSession = session
    }

    @JvmStatic
    fun getButtonManager(): ButtonsManager? = buttonsManager

    private var bleManager: BleDeviceManager? = null

    /** The BLE button scanner: the one set up here, else the app's BLE PTT button controller. */
    @JvmStatic
    fun getBleManager(): BleDeviceManager? = bleManager ?: AppGlobals.getBleManager()

    @JvmStatic
    fun setBleManager(manager: BleDeviceManager?) {
        bleManager = manager
    }

    private val settingsEvents = SettingsEvents()

    /** Where screens hear of changed settings (the PTT buttons). */
    @JvmStatic
    fun getSettingsEvents(): SettingsEvents = settingsEvents

    private val fatalErrors = com.seldezo.core.ErrorReporter()

    /** Where a fatal error (the app cannot work) is recorded and read. */
    @JvmStatic
    fun getErrorReporter(): com.seldezo.core.ErrorReporter = fatalErrors

    @JvmStatic
    fun errorReporter(): com.seldezo.core.ErrorReporter = fatalErrors

    /** The PTT buttons as the Bluetooth accessories (BLE and SPP buttons) are looked up in. */
    @JvmStatic
    fun accessories(): ButtonsManager = checkNotNull(buttonsManager) { "PTT buttons are made with the client" }

    @JvmStatic
    fun hasButtonManager(): Boolean = buttonsManager != null

    /** The PTT buttons; they are made together with the client. */
    @JvmStatic
    fun getButtons(): ButtonsManager = checkNotNull(buttonsManager) { "PTT buttons are made with the client" }

    @JvmStatic
    fun getPttButtons(): ButtonsManager = getButtons()

    /** The PTT buttons, under the name the broadcast receivers use. */
    @JvmStatic
    fun channelManager(): ButtonsManager = getButtons()

    @JvmStatic
    fun getChannelManager(): ButtonsManager = getButtons()

    /** Brings the app to the front or hides it (PTT keys, auto-hide). */
    @JvmStatic
    fun foregroundController(): AppVisibility = AppVisibility

    @JvmStatic
    fun appVisibility(): AppVisibility = AppVisibility

    @JvmStatic
    fun setButtonHandler(handler: Any?) {
        buttonHandler = handler
    }

    @JvmStatic
    fun setReadyCallbackHolder(holder: Any?) {
        readyCallbackHolder = holder
    }

    @JvmStatic
    fun setClientStorage(storage: ClientStateStore?) {
        clientStorage = storage
        voiceChannels = storage
    }

    @JvmStatic
    fun setDatabaseProvider(provider: DefaultPlatformHooks?) {
        databaseProvider = provider
    }

    /** Kept here and, for ServiceLocator.kt readers, as its messageQueue. */
    @JvmStatic
    fun setMessageEnvironment(environment: MessageEnvironment?) {
        messageEnvironment = environment
        messageQueue = environment
    }

    @JvmStatic
    fun getMessageEnvironment(): MessageEnvironment? = messageEnvironment

    @JvmStatic
    fun setMessageManager(manager: ImageMessageSender?) {
        messageManager = manager
        messageHandler = manager
    }

    @JvmStatic
    fun setLanguageEvents(events: Any?) {
        languageEvents = events
    }

    @JvmStatic
    fun setAlertNotifications(notifications: NotificationController?) {
        alertNotifications = notifications
    }

    private val appMessages = com.seldezo.ui.messages.AppMessages()

    /** The messages the main screen shows (persistent bar, auto-launched screens). */
    @JvmStatic
    fun getMessages(): com.seldezo.ui.messages.AppMessages = appMessages

    /** The message notifications the client provider made (null before the client exists). */
    @JvmStatic
    fun getNotifications(): NotificationController? = alertNotifications

    @JvmStatic
    fun setCurrentContactProvider(provider: (() -> Contact?)?) {
        currentContactProvider = provider
    }

    // ---- logging and text

    /** The app log (the one kept in ServiceLocator.kt). */
    @JvmStatic
    fun getLogger(): AppLog = fileStore

    @JvmStatic
    fun logger(): AppLog = fileStore

    @JvmStatic
    fun getLog(): AppLog = fileStore

    /** UI text by key from the language files under assets/lng. */
    @JvmStatic
    fun getStrings(): LocaleManager = localeManager

    @JvmStatic
    fun strings(): LocaleManager = localeManager

    @JvmStatic
    fun getLocalizer(): LocaleManager = localeManager

    @JvmStatic
    fun getLocalizedStrings(): LocaleManager = localeManager

    @JvmStatic
    fun getLanguage(): LocaleManager = localeManager

    // ---- threads

    /** The app's worker and timer threads (ClientProvider starts them with the client). */
    @JvmStatic
    fun worker(): PowerManagerImpl = PowerManagerImpl.get()

    /** The same threads under the name the notification toasts and the service's refresh use. */
    @JvmStatic
    fun getThreads(): PowerManagerImpl = PowerManagerImpl.get()

    private val searchHistory = com.seldezo.client.core.SearchHistory()

    /** The recent channel searches of the find-channel screen. */
    @JvmStatic
    fun getSearchHistory(): com.seldezo.client.core.SearchHistory = searchHistory

    /** The input devices monitor the service turns on while it runs. */
    @JvmStatic
    fun getDeviceMonitor(): DeviceMonitor = DeviceMonitor.get()

    private val appState = AppState()

    /** Whether the app is in use, and the live values the service watches. */
    @JvmStatic
    fun getAppState(): AppState = appState

    /** The screen state (talk screen, overlay) shared across the app: the same as ServiceLocator.getUiState(). */
    @JvmStatic
    fun getStatusBar(): base.client.state.UiState = base.client.state.UiState

    private val sharedWakeManager: WakeManager by lazy { WakeManager(appContext) }

    /** Schedules the service's wake task (keeps the connection alive while the screen is off). */
    @JvmStatic
    fun getWakeManager(): WakeManager = sharedWakeManager

    /** The client's dispatch channels and calls. */
    @JvmStatic
    fun getDispatch(): com.seldezo.client.core.dispatch.CallManager =
        checkNotNull(client) { "Dispatch is made with the client" }.getDispatch()

    private val launchState = LaunchState()

    @JvmStatic
    fun getLaunchState(): LaunchState = launchState

    private val messageFilters = app.shared.history.filter.MessageFilters()

    /** Flags of history items (whether a message notification is shown for one). */
    @JvmStatic
    fun getMessageFilters(): app.shared.history.filter.MessageFilters = messageFilters

    @JvmStatic
    fun getUiHandler(): Handler = mainThread

    @JvmStatic
    fun getUiThread(): Handler = mainThread

    @JvmStatic
    fun getScheduler(): Handler = mainThread

    // ---- start-up state

    /** The device's description, which connect and location commands send along. */
    @JvmStatic
    fun getDeviceInfo(): String? = deviceInfo?.description

    @JvmStatic
    fun setInitialized(value: Boolean) {
        initialized = value
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    /** True only under tests; the app's init block sets false. */
    @JvmStatic
    fun setTestEnvironment(value: Boolean) {
        testEnvironment = value
    }

    @JvmStatic
    fun isTestEnvironment(): Boolean = testEnvironment

    /** Keeps the main screen's intent in ServiceLocator's launchIntent, which copyLaunchIntent copies. */
    @JvmStatic
    fun setLaunchIntent(intent: Intent?) {
        launchIntent = intent
    }

    /** A copy of the intent that opens the main screen, so callers can add extras freely. */
    @JvmStatic
    fun getMainIntent(): Intent? = launchIntent?.let { Intent(it) }

    // ---- the parts the application start-up registers (SeldezoBaseApplication)

    /** The recents' listener of the application's events (pictures load while the app is in front). */
    @JvmStatic
    fun historyListener(): com.seldezo.ui.EventListener = RecentsFocusListener

    /** The audio router's listener of the application's events. */
    @JvmStatic
    fun audioListener(): com.seldezo.ui.EventListener = AudioInitListener

    private val bluetoothAccessories: BluetoothAccessories? by lazy {
        android.bluetooth.BluetoothAdapter.getDefaultAdapter()?.let { BluetoothAccessories(it) }
    }

    /** The Bluetooth accessories; null on a device without Bluetooth. */
    @JvmStatic
    fun bluetooth(): BluetoothAccessories? = bluetoothAccessories

    /** The home-screen widgets. */
    @JvmStatic
    fun widgets(): AppWidgets = AppWidgets

    /** The camera for the in-app capture (ImagePickActivity). */
    @JvmStatic
    fun getCameraAccess(): CameraAccess = CameraAccess

    /** What the app shows outside its screens (the home-screen widgets), redrawn once it is initialized. */
    @JvmStatic
    fun display(): AppWidgets = AppWidgets

    /** The message notifications of the conversations (made with the client). */
    @JvmStatic
    fun history(): NotificationController = checkNotNull(alertNotifications) { "Notifications are made with the client" }

    /** The outside services the app works with through plugins. */
    @JvmStatic
    fun integrations(): Integrations = Integrations
}
