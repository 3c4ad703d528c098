/*
 * Brings the app process up as one Application object and routes all work through a single
 * handler. The constructor installs the global services and builds the config. onCreate loads
 * stored settings, starts a remote feature-flag fetch and posts message 10 as a 6-second fallback.
 * Whichever of the fetch result and the fallback comes first creates the client. The client's
 * ready callback starts the plugins and posts message 11 as a 4-second fallback, and the first
 * message 11 runs finishInitialization, which adds listeners and registers the button, knob,
 * screen and Bluetooth receivers. Client, Bluetooth and SPP events then reach handleMessage and
 * are passed to a shared listener list; the same handler also runs auto-hide, a debounced
 * connectivity update and a delayed config save.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.Display
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ButtonMode
import com.seldezo.client.core.ClientConfig
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigItem
import com.seldezo.client.core.ConfigListener
import com.seldezo.client.core.WeakListener
import com.seldezo.client.core.LanguagePackLoader
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.commands.DismissCommand
import com.seldezo.client.core.events.ChannelEvent
import com.seldezo.client.core.events.ContactEvent
import com.seldezo.client.core.events.PendingEvent
import com.seldezo.core.ClientEventListener
import com.seldezo.core.CoreConstants
import com.seldezo.core.CoreEnvironment
import com.seldezo.core.CoreServices
import com.seldezo.core.DeviceInfo
import com.seldezo.core.TimeSource
import com.seldezo.core.UiRunner
import com.seldezo.client.core.analytics.SignInContext
import com.seldezo.client.core.analytics.SignInMethod
import com.seldezo.client.core.analytics.SignInSource
import com.seldezo.core.bluetooth.BluetoothAdapterListener
import com.seldezo.core.bluetooth.BluetoothEventListener
import com.seldezo.core.icons.IconFactory
import com.seldezo.platform.CryptoHelpers
import com.seldezo.platform.AppHost
import com.seldezo.platform.AppServices
import com.seldezo.platform.AppShortcuts
import com.seldezo.platform.BackgroundRunner
import com.seldezo.platform.BuildInfo
import com.seldezo.platform.ConfigStore
import com.seldezo.platform.ContactSearchHandler
import com.seldezo.platform.DefaultPlatformServices
import com.seldezo.platform.DeviceMonitor
import com.seldezo.platform.FeatureFlags
import com.seldezo.platform.NetworkStatus
import com.seldezo.platform.PermissionChecker
import com.seldezo.platform.PlatformEnvironment
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.SdkInitializer
import com.seldezo.platform.TextUtils
import com.seldezo.platform.accessories.SppChannelDevice
import com.seldezo.platform.accessories.SppDevice
import com.seldezo.platform.accessories.TeloSupport
import com.seldezo.platform.accessories.keys.KeyMapInitializer
import com.seldezo.platform.audio.AudioSessionManager
import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.input.PttInput
import com.seldezo.platform.monitor.ScreenMonitor
import com.seldezo.platform.pictures.PictureSettings
import com.seldezo.platform.plugins.PluginHost
import com.seldezo.platform.plugins.PluginRegistry
import com.seldezo.plugininvite.InvitePlugin
import com.seldezo.platform.input.PressType
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.sdk.ConnectionState
import com.seldezo.sdk.Transport
import com.seldezo.ui.rennotia.RennoTiaManager as RennoTiaController
import com.seldezo.ui.components.UiComponents
import com.seldezo.ui.locale.ActivityHelper
import com.seldezo.ui.notifications.NotificationChannels
import com.seldezo.ui.notifications.WeakConsumerListener as NotificationsListener
import com.seldezo.ui.observers.ClientObserver
import com.seldezo.ui.prefs.FontBoostSetting
import com.seldezo.ui.prefs.FixedOrientationSetting
import com.seldezo.ui.prefs.ThemeSetting
import com.seldezo.ui.profileupdate.ProfileUpdatePlugin
import com.seldezo.ui.res.ResourceHelper
import com.seldezo.ui.shareddevicesplugin.SharedDevicesPlugin
import com.seldezo.ui.sublcd.SublcdDisplay
import com.seldezo.ui.telo.TeloDevice
import com.seldezo.ui.timers.TimerSetup
import com.seldezo.universalapkplugin.UniversalApkPlugin
import shared.common.app.ActivityCallbacks
import shared.common.app.BatteryUtils
import shared.common.app.Clock
import shared.common.channels.ChannelAssignmentsPlugin
import app.picture.cache.PictureCache
import lib.core.events.AppEvent
import shared.common.info.AppFlavor
import shared.common.painter.PainterPlugin
import shared.common.plugins.PluginMonitor
import shared.common.profile.ContactIconPlugin
import shared.common.status.Status
import app.language.ConnectivityCallbacks
import lib.core.util.AppStartup
import common.core.util.CountdownTimer
import shared.common.util.ItemConsumer
import lib.core.util.StringCompare
import net.beltator.R
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class SeldezoBaseApplication :
    MultiDexApplication(),
    AppHost,
    ActivityCallbacks,
    BluetoothEventListener,
    BluetoothAdapterListener,
    UiRunner,
    Dismissible,
    ClientEventListener {

    /**
     * Process-wide state: the single instance set by the constructor, the listener list that every
     * broadcast reads, and the last orientation, font scale and screen layout, which
     * updateScreenMetrics uses to skip configurations that did not change.
     */
    companion object {
        const val NO_FLAGS = 0

        /**
         * Assigned in the constructor, so getInstance, get and createLaunchIntent throw
         * UninitializedPropertyAccessException if called before the Application object exists.
         */
        private lateinit var instance: SeldezoBaseApplication
        /**
         * Guarded by its own monitor. Callers iterate over copies taken under that lock, so a
         * callback that adds or removes a listener does not change the list being iterated.
         */
        private val listeners = mutableListOf<EventListener>()
        private var landscape: Boolean = false
        /**
         * Font scale times 1000 as an integer, so float scales compare exactly; for example, 1.15
         * is stored as 1150.
         */
        private var lastFontScale: Int = 0
        /**
         * Configuration.screenLayout with its low four size bits cleared, as computed in
         * updateScreenMetrics.
         */
        private var lastScreenLayout: Int = 0

        @JvmStatic
        fun getInstance(): SeldezoBaseApplication = instance

        @JvmStatic
        fun get(): SeldezoBaseApplication = instance

        /**
         * isTablet only chooses between the landscape and portrait dimension resources;
         * ListViewHelper.dimen supplies the value.
         */
        @JvmStatic
        fun getOverscrollBottom(isTablet: Boolean): Int {
            return ListViewHelper.dimen(if (isTablet) R.dimen.list_overscroll_bottom_landscape else R.dimen.list_overscroll_bottom_portrait)
        }

        /**
         * Same choice as getOverscrollBottom, using the top overscroll dimensions.
         */
        @JvmStatic
        fun getOverscrollTop(isTablet: Boolean): Int {
            return ListViewHelper.dimen(if (isTablet) R.dimen.list_overscroll_top_landscape else R.dimen.list_overscroll_top_portrait)
        }

        @JvmStatic
        fun getDividerHeight(): Int = ListViewHelper.dimen(R.dimen.list_divider_height)

        /**
         * Returns the orientation recorded by the last updateScreenMetrics call, not the live
         * configuration.
         */
        @JvmStatic
        fun isLandscape(): Boolean = landscape

        /**
         * Null listeners and listeners already in the list are ignored, so adding one twice still
         * gives one callback per event. The list keeps a strong reference until removeListener is
         * called.
         */
        @JvmStatic
        fun addListener(listener: EventListener?) {
            if (listener != null) {
                synchronized(listeners) {
                    if (!listeners.contains(listener)) {
                        listeners.add(listener)
                    }
                }
            }
        }

        /**
         * Null is ignored, and removing a listener that is not in the list changes nothing.
         */
        @JvmStatic
        fun removeListener(listener: EventListener?) {
            if (listener != null) {
                synchronized(listeners) {
                    listeners.remove(listener)
                }
            }
        }

        /**
         * Passed to ClientProvider.create from message 10; forwards to onClientReady, which ends
         * by starting the plugins.
         */
        @JvmStatic
        fun onClientCreated(context: SeldezoBaseApplication, client: ClientSession) {
            context.onClientReady(client)
        }

        /**
         * Returns false without trying when context is null. Any Throwable from startActivity is
         * logged with the intent, shown as the generic error toast and also turned into false.
         */
        @JvmStatic
        fun startActivitySafely(context: Context?, intent: Intent): Boolean {
            if (context == null) return false
            try {
                context.startActivity(intent)
                return true
            } catch (e: Throwable) {
                var msg = "Failed to start an activity ["
                msg += intent.toString() + "]"
                AppServices.logger().error(msg, e)
                Svc.showToast(AppServices.strings().get("error_unknown"), null)
                return false
            }
        }

        /**
         * Reads the same flag as isLandscape.
         */
        @JvmStatic
        fun isLandscapeFlag(): Boolean = landscape

        /**
         * A sign-in on the sign-in screen went through. When no main screen stands below it (the
         * sign-in screen was opened on its own, as UiModeStoreImpl.openSignin does), the main
         * screen is started, so the signed-in contact list shows once the sign-in screen closes.
         */
        @JvmStatic
        fun onSigninComplete(activity: SigninActivity) {
            if (MainActivity.getInstance() == null) {
                startActivitySafely(activity, createLaunchIntent())
            }
        }

        /**
         * Builds an explicit launcher intent for MainActivity in this package. NEW_TASK allows
         * starting it from a non-activity context. SINGLE_TOP and REORDER_TO_FRONT bring an
         * existing MainActivity forward instead of stacking a second one.
         */
        @JvmStatic
        fun createLaunchIntent(): Intent {
            val intent = Intent(Intent.ACTION_MAIN, null as Uri?)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.setClassName(instance.packageName, MainActivity::class.java.name)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }

        /**
         * The channel id travels in the channelConnection extra. MainActivity.deliverIntent gets
         * the intent first. Only when it returns false is an activity started, through this
         * class's startActivity override, which logs and shows a toast on failure instead of
         * throwing.
         */
        @JvmStatic
        fun openChannelConnection(id: String?) {
            val intent = createLaunchIntent()
            intent.putExtra("com.seldezo.channelConnection", id)
            if (!MainActivity.deliverIntent(intent)) {
                instance.startActivity(intent)
            }
        }

        /**
         * Works like openChannelConnection, adding the invitation id and, when hashes is non-null,
         * the channel hash array as extras.
         */
        @JvmStatic
        fun openContactInvitation(id: String?, hashes: Array<String>?) {
            val intent = createLaunchIntent()
            intent.putExtra("com.seldezo.contactInvitation", id)
            if (hashes != null) {
                intent.putExtra("com.seldezo.channelHashes", hashes)
            }
            if (!MainActivity.deliverIntent(intent)) {
                instance.startActivity(intent)
            }
        }

        /**
         * Returns false instead of throwing, so loadNativeLibs can chain loads with && and stop at
         * the first failure.
         */
        private fun loadNativeLibrary(name: String): Boolean {
            try {
                System.loadLibrary(name)
                return true
            } catch (th: Throwable) {
                AppServices.logger().error("(INIT) Failed to load $name module", th)
            }
            return false
        }

        /**
         * Adds the prefix; for example, "opus" loads the library named seldezo.opus.
         */
        private fun loadSeldezoLibrary(name: String): Boolean {
            return loadNativeLibrary("seldezo.$name")
        }
    }

    /**
     * pluginsStartTime and firebaseStartTime are read only to log how long each stage took.
     * appStartTime is logged as well and is also returned by getStartTime.
     */
    private var pluginsStartTime: Long = 0L
    private var firebaseStartTime: Long = 0L
    private var appStartTime: Long = 0L
    private var launched: Boolean = false
    /**
     * Holds the id of the pending connectivity-change timer, or 0 when none is pending. The object
     * is also the lock for that check-and-set, in both onConnectivityChange and
     * onConnectivityTimeout.
     */
    private val connectivityTimer = CountdownTimer()
    /**
     * One-shot flag: setPendingFlag sets it, and consumePendingFlag returns it and clears it.
     */
    private var pendingFlag: Boolean = false
    /**
     * Lets the first of the fetch result and its 6-second timeout win; later message 10s return at
     * once.
     */
    private var firebaseConfigDone: Boolean = false
    /**
     * Lets the first of the plugin callback and its 4-second fallback win, so finishInitialization
     * is reached through message 11 only once.
     */
    private var pluginsStarted: Boolean = false
    private val darkThemeSetting: ThemeSetting
    private val accountSetting: FontBoostSetting
    private val settingsRegistry: FixedOrientationSetting
    /**
     * Built in the constructor from the three settings and published to both AppServices and
     * CoreServices; loadAppConfig later fills it from stored JSON.
     */
    private val appConfig: ClientConfig
    /**
     * The last language for which a language-pack load was started; asking for the same language
     * again is skipped.
     */
    private var lastLocaleTag: String? = null
    private val accountSwitchNotifier = AccountSwitchNotifier()
    /**
     * The strings label for which notification channels were last created; null until the first
     * creation.
     */
    private var lastNotificationLocale: String? = null
    /**
     * Mirrors whether the restrictions set contains lockedOut. onLockedOutChanged acts only when
     * this value flips.
     */
    private var lockedOut: Boolean = false
    /**
     * Batch of non-final pending events that onEvent collects and message 16 delivers. Guarded by
     * synchronized(this).
     */
    private var pendingEvent: PendingEvent? = null
    /**
     * Created in onCreate. Until then, postDelayed, postMuteState and refreshState drop their
     * work, and methods that use mainHandler!! throw.
     */
    private var mainHandler: ContactSearchHandler? = null
    /**
     * Filled on the first getDisplayMetrics call and reused afterwards.
     */
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Elapsed-realtime of the last user activity. Auto-hide is due at this time plus the
     * configured delay.
     */
    private var lastActivityTime: Long = 0L
    /**
     * Delay of the message 12 currently queued, or 0 when none is queued. A positive value tells
     * callers to remove the queued message before posting another.
     */
    private var autoHideDelay: Long = 0L
    /**
     * Holds the configured inactivity delay in milliseconds; null while auto-hide is off.
     */
    private var autoHideTimer: CountdownTimer? = null
    /**
     * Scratch list reused by notifyListeners to hold weak references to a snapshot of the
     * listeners.
     */
    private val weakListeners = mutableListOf<WeakReference<EventListener>>()
    /**
     * Nesting count: each disableAutoHide needs a matching enableAutoHide, and auto-hide can run
     * only while the count is 0.
     */
    private var autoHideDisableCount: Int = 0
    /**
     * Created in onCreate and must exist before any updateClientNetwork call. Acquire and release
     * happen only after isHeld checks.
     */
    private lateinit var wifiLock: ExclusiveFlag
    /**
     * Set once by finishInitialization. isReady also needs ready, which onLocaleChanged sets.
     */
    private var initialized: Boolean = false
    private var ready: Boolean = false
    /**
     * The last event of type 47 seen in handleMessage; takeAccountState discards it once it has
     * expired.
     */
    private var pendingAccountState: ChannelEvent? = null
    /**
     * Created lazily by getSettings.
     */
    private var cachedSettings: AppUiSettings? = null

    /**
     * Runs when the object is constructed, before onCreate, so getInstance works as soon as the
     * Application exists. It publishes this object as context and UI runner and installs the core
     * services and the combined config.
     */
    init {
        instance = this
        CoreServices.context = this
        AppServices.uiRunner = this
        AppServices.setTestEnvironment(false)
        CoreServices.setEnvironment(PlatformEnvironment(AppServices.getContext()))
        CoreServices.setPlatform(DefaultPlatformServices())
        AppServices.uiComponents = UiComponents()
        AppServices.timeSource = TimeSource()
        AppServices.environment = CoreEnvironment()
        AppServices.deviceInfo = DeviceInfo()
        this.darkThemeSetting = ThemeSetting()
        this.accountSetting = FontBoostSetting()
        this.settingsRegistry = FixedOrientationSetting()
        this.appConfig = ClientConfig(this.darkThemeSetting, this.accountSetting, this.settingsRegistry)
        AppServices.config = this.appConfig
        CoreServices.config = this.appConfig
        AppFlavor.deviceType = "mobile"
        // osName takes the alternative value only when BuildInfo.isNokiaX() is true; osFamily
        // stays "android" either way.
        AppFlavor.osName = if (BuildInfo.isNokiaX()) "nokiax" else "android"
        AppFlavor.osFamily = "android"
    }

    /** The first screen without accounts: the add-account choice (new, existing or work account) in its welcome form. */
    fun getWelcomeIntent(): Intent? = Intent(this, AddAccountActivity::class.java).putExtra("welcome", true)

    /**
     * Called by finishInitialization and onConfigurationChanged, and through postApplyLocale
     * whenever the font boost setting changes.
     */
    private fun applyLocaleSettings() {
        ActivityHelper.apply(this)
    }

    /**
     * Timer callback started by onConnectivityChange. An id that no longer matches the stored one
     * is stale and ignored; a matching id clears the slot so a new change can start a timer. The
     * "network" hold taken here is released by updateClientNetworkOnTimeout after the update runs
     * through the handler.
     */
    private fun onConnectivityTimeout(l: Long) {
        synchronized(this.connectivityTimer) {
            if (l != this.connectivityTimer.get()) return
            this.connectivityTimer.set(0L)
        }
        PowerManagerImpl.get().acquire("network")
        postDelayed(Runnable { updateClientNetworkOnTimeout() }, 0L)
    }

    /**
     * Used both when the inactivity timer fires and when the account becomes locked out. The
     * finish broadcast closes activities listening for it before the app is hidden.
     */
    private fun autoHideApp() {
        AppServices.logger().info("(INACTIVE) Auto hide app")
        sendBroadcast(Intent(SeldezoActivityBase.getFinishAction()))
        AppServices.appVisibility().hide()
    }

    /**
     * Acts only when the lockedOut membership changes. Locking hides the app, cancels client work
     * and signs out. Unlocking starts the service only when Svc has no instance.
     */
    private fun onLockedOutChanged(client: ClientSession, set: Set<*>) {
        val isLocked = set.contains(CoreConstants.lockedOut)
        if (this.lockedOut == isLocked) return
        this.lockedOut = isLocked
        if (isLocked) {
            autoHideApp()
            client.cancelAll()
            client.signOut()
        } else if (Svc.getInstance() == null) {
            ServiceStarter().start(this, false)
        }
    }

    /**
     * Both callbacks move their work onto the handler through runOnMainThread; each task receives
     * this callback object.
     */
    private fun createConnectivityCallback(): ConnectivityCallbacks {
        return object : ConnectivityCallbacks {
            override fun onDisconnected() {
                this@SeldezoBaseApplication.runOnMainThread(ConnectivityLostTask(this))
            }

            override fun onConnected() {
                this@SeldezoBaseApplication.runOnMainThread(ConnectivityRestoredTask(this))
            }
        }
    }

    /**
     * Posts message 11 with arg1 = 1, meaning the plugins reported being started. startPlugins
     * posts the arg1 = 0 fallback after 4 seconds. Throws if the handler has not been created yet.
     */
    private fun sendPluginsStartMessage() {
        val h = mainHandler!!
        h.sendMessage(h.obtainMessage(11, 1, 0))
    }

    /**
     * Runs once, from the first message 11. Global services and locale are set up first.
     * Everything after the client lookup is skipped when there is no client, yet initialized stays
     * true, so a later call returns at once.
     */
    private fun finishInitialization() {
        if (this.initialized) return
        this.initialized = true
        AppServices.setInitialized(true)
        DeviceMonitor.getInstance().start()
        applyLocaleSettings()
        val client = AppServices.getClient() ?: return
        // These listeners stay in the shared list until removeListener is called for them.
        addListener(ClientObserver(client))
        addListener(ScreenMonitor.INSTANCE)
        addListener(AppServices.historyListener())
        addListener(AppServices.audioListener())
        SeldezoBase.addListener(com.seldezo.ui.news.NewsController(client))
        SeldezoBase.addListener(client.getDispatch())
        TimerSetup.init(PowerManagerImpl.get().getLooper())
        // With init = true this only records font scale, layout and orientation as the baseline;
        // the picture cache is not resized.
        updateScreenMetrics(true)
        AppServices.bluetooth()?.register(this)
        updateAutoHideTimer()
        AppServices.logger().info("Application initialization completed in ${SystemClock.elapsedRealtime() - this.appStartTime} ms")
        // Listeners get onInitialized after the auto-hide timer is set up and before the
        // Bluetooth, button, knob and screen receivers are registered.
        notifyListenersInitialized()
        registerBluetoothReceivers()
        if (Build.VERSION.SDK_INT >= 21) initRennoTia()
        initTeloSdk()
        registerPttButtonReceivers()
        registerChannelKnobReceiver()
        registerScreenReceiver()
        ActivityTracker.getInstance().attach(this)
    }

    /**
     * Supplied to ClientProvider.create. Any read or parse failure is logged and replaced by an
     * empty JSON object, so appConfig.load still runs. Log-level changes apply immediately. Any
     * other change schedules a save through message 15.
     */
    private fun loadAppConfig(): ConfigItem {
        val start = SystemClock.elapsedRealtime()
        val config: JSONObject = try {
            val data = (ConfigStore.getInstance() as ConfigStore).read("config")
            JSONObject(data)
        } catch (e: Throwable) {
            AppServices.logger().error("Failed to load the app config data", e)
            JSONObject()
        }
        if (config.length() == 0) {
            AppServices.logger().info("Config is empty")
        }
        AppServices.logger().info("Loaded config in ${SystemClock.elapsedRealtime() - start} ms")
        val configListener = object : ConfigListener {
            override fun onLogLevelChanged(item: ConfigItem) {
                val level = (item as ClientConfig).logLevel().value as Int
                AppServices.logger().setLevel(level)
            }

            override fun onChanged(item: ConfigItem) {
                val h = mainHandler!!
                // Each change posts message 15 after 2 seconds, and the first one to fire removes
                // the rest. Example: changes at 0, 0.5 and 1.5 s save once, at 2 s.
                h.sendMessageDelayed(h.obtainMessage(15, item), 2000L)
            }
        }
        appConfig.load(config, configListener)
        return appConfig
    }

    /**
     * Refreshes the display service first, then calls onInitialized on a snapshot of the listeners
     * taken under the lock.
     */
    private fun notifyListenersInitialized() {
        AppServices.display().refresh()
        val list = synchronized(listeners) { ArrayList(listeners) }
        list.forEach { it.onInitialized() }
    }

    /**
     * Refreshes NetworkStatus, holds the Wi-Fi lock while on Wi-Fi and releases it otherwise, then
     * reports connected state, type, name and the exiting flag to the client. Does nothing without
     * a client.
     */
    private fun updateClientNetwork(exiting: Boolean) {
        val client = AppServices.getClient() ?: return
        val state = NetworkStatus.getInstance()
        state.update()
        val isConnected = NetworkStatus.getInstance().isConnected()
        if (state.isWifi()) {
            acquireWifiLockIfConnected()
        } else {
            releaseWifiLock()
        }
        client.onNetworkChanged(isConnected, state.getType(), state.getName(), exiting)
    }

    /**
     * Attaches widgets and Bluetooth, adds the config and notification listeners, runs the
     * subclass initSubsystems and starts MdmConfigManager. startPlugins comes last because it
     * posts the messages that lead to finishInitialization.
     */
    private fun onClientReady(client: ClientSession) {
        AppServices.widgets().attach(instance)
        AppServices.bluetooth()?.register(instance)
        SeldezoBase.addListener(WeakListener(AppServices.config, AppServices.strings()))
        SeldezoBase.addListener(NotificationsListener(AppServices.config, AppServices.history()))
        initSubsystems()
        com.seldezo.platform.MdmConfigManager.instance.start(this, client)
        startPlugins(client)
    }

    /**
     * The setting-change callback does not reapply the locale inline; it posts the work through
     * uiRunner.
     */
    private fun postApplyLocale() {
        AppServices.uiRunner.runOnMainThread(Runnable { applyLocaleSettings() })
    }

    /**
     * Posted the same way as postApplyLocale, for theme changes.
     */
    private fun postApplyTheme() {
        AppServices.uiRunner.runOnMainThread(Runnable { applyThemeStyle() })
    }

    /**
     * Looks up the event's account id; the event is dropped when there is no client or the account
     * is unknown.
     */
    private fun onContactChanged(event: ContactEvent) {
        val client = AppServices.getClient() ?: return
        val account = client.getAccounts().get(event.getAccountId()) ?: return
        accountSwitchNotifier.notifyAccountSwitch(account)
    }

    /**
     * The isHeld check means release is only called on a lock this code acquired.
     */
    private fun releaseWifiLock() {
        if (this.wifiLock.isHeld()) {
            AppServices.logger().info("Release WiFi lock")
            this.wifiLock.release()
        }
    }

    /**
     * Rebuilds weakListeners from a snapshot under the lock, then calls onEvent outside it.
     * Listeners may register or unregister during delivery, and references already cleared are
     * skipped.
     */
    private fun notifyListeners(event: AppEvent) {
        synchronized(listeners) {
            weakListeners.clear()
            for (l in listeners) weakListeners.add(WeakReference(l))
        }
        for (ref in weakListeners) {
            ref.get()?.onEvent(event)
        }
    }

    /**
     * Needs both a client and a PTT input. A constructor failure is logged and no controller is
     * set. connectSdk runs only after Analytics holds the controller.
     */
    @TargetApi(19)
    private fun initRennoTia() {
        if (AppServices.getClient() == null) return
        val input = Analytics.getPttInput() ?: return
        val controller = try {
            RennoTiaController(this, input, AppServices.accessories(), this, AppServices.strings())
        } catch (e: Throwable) {
            AppServices.logger().error("(RENNOTIA) Failed to open the SDK connection", e)
            return
        }
        Analytics.setRennoTia(controller)
        controller.connectSdk()
    }

    /**
     * Registered only on API 26 and above. A single ChannelKnobReceiver gets the app's own channel
     * actions plus the listed external knob and PTT actions.
     */
    private fun registerChannelKnobReceiver() {
        if (Build.VERSION.SDK_INT < 26) return
        val filter = IntentFilter()
        filter.addAction("com.seldezo.intent.channelDown")
        filter.addAction("com.seldezo.intent.channelUp")
        filter.addAction("com.seldezo.intent.setChannel")
        filter.addAction("android.intent.action.CHANNELDOWN.down")
        filter.addAction("android.intent.action.CHANNELUP.down")
        filter.addAction("com.dfl.knob")
        filter.addAction("android.intent.action.pttDown.down")
        filter.addAction("android.intent.action.pttUp.down")
        registerReceiver(ChannelKnobReceiver(), filter)
    }

    /**
     * True only while the outgoing message came from the Vox source and the client is still
     * transmitting. onAudioRequest and onPttReleaseDelayed then do nothing.
     */
    private fun isVoxActive(): Boolean {
        val client = AppServices.getClient() ?: return false
        val message = client.getMessageController().getOutgoingMessage()
        return message != null && message.getSource() == ButtonSource.Vox && client.isTransmitting()
    }

    /**
     * The headset vendor event is narrowed by a company-id category. The button receiver's
     * category comes from BuildInfo.getButtonIntentCategory.
     */
    @SuppressLint("InlinedApi")
    private fun registerBluetoothReceivers() {
        val filter = IntentFilter("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.85")
        registerReceiver(HeadsetButtonReceiver(), filter)
        val buttonFilter = IntentFilter("kr.co.enus.android.button.DEVICE")
        buttonFilter.addCategory(BuildInfo.getButtonIntentCategory())
        registerReceiver(PttButtonReceiver(), buttonFilter)
    }

    /**
     * Runs on the PowerManagerImpl executor while the "load native libs" hold is taken, so
     * onCreate does not wait for it. The && chain loads c++_shared first and stops at the first
     * failure, skipping the remaining libraries, and then reports a fatal error. The hold is
     * released in both cases.
     */
    private fun loadNativeLibs() {
        val scheduler = PowerManagerImpl.get()
        scheduler.acquire("load native libs")
        scheduler.execute(Runnable {
            if (!(loadNativeLibrary("c++_shared") && loadSeldezoLibrary("util") && loadSeldezoLibrary("openssl")
                        && loadSeldezoLibrary("amr") && loadSeldezoLibrary("opus") && loadSeldezoLibrary("soundtouch")
                        && loadSeldezoLibrary("rnn") && loadSeldezoLibrary("webrtc"))) {
                AppServices.errorReporter()?.reportFatal("can't load native libraries")
            }
            PowerManagerImpl.get().release("load native libs")
        }, "load native libs")
    }

    private fun initResourceHelper() {
        ResourceHelper.init(resources)
    }

    /**
     * Registers the plugins in a fixed order; the invite plugin is added only when its feature
     * flag is on. lockedOut is seeded from the current restrictions before subscribing, so
     * onLockedOutChanged acts only on later changes. Plugins report completion through
     * requestPluginsStart, which posts message 11 with arg1 1. Message 11 with arg1 0 after 4
     * seconds is the fallback, and whichever comes first wins.
     */
    private fun startPlugins(client: ClientSession) {
        AppServices.logger().info("Starting plugins")
        val manager = PluginRegistry.getManager()
        val sharedDevices = SharedDevicesPlugin()
        val host = manager as PluginHost
        host.addPlugin(sharedDevices)
        host.addPlugin(PainterPlugin())
        host.addPlugin(AppServices.integrations().plugin())
        val flags = FeatureFlags.getInstance()
        val picturesEnabled = flags.isPictureFeatureEnabled()
        val uploadEnabled = flags.isPictureUploadEnabled()
        host.addPlugin(ContactIconPlugin(PictureSettings(picturesEnabled), ProfilePictureLoader(),
            ListViewHelper.dimen(R.dimen.profile_picture_size), uploadEnabled, picturesEnabled))
        host.addPlugin(client.getPlugin())
        host.addPlugin(ChannelAssignmentsPlugin())
        if (FeatureFlags.getInstance().isInviteEnabled()) {
            host.addPlugin(InvitePlugin())
        }
        host.addPlugin(UniversalApkPlugin())
        host.addPlugin(ProfileUpdatePlugin())
        val restrictions = (PluginRegistry.currentHost() as PluginHost).getRestrictions()
        this.lockedOut = (restrictions.value as Set<*>).contains(CoreConstants.lockedOut)
        restrictions.subscribe(io.reactivex.rxjava3.functions.Consumer<Set<*>> { set -> onLockedOutChanged(client, set) })
        this.pluginsStartTime = SystemClock.elapsedRealtime()
        host.startPlugins { requestPluginsStart() }
        PluginMonitor.watch(host.getState().observe())
        val h = mainHandler!!
        h.sendMessageDelayed(h.obtainMessage(11, 0, 0), 4000L)
    }

    /**
     * KeyMapInitializer runs on every API level; the broadcast receivers are registered only on
     * API 26 and above. The large filter covers the app's own PTT, extra and SOS button actions
     * and many external hardware-key actions, all handled by one PttButtonReceiver.
     */
    @SuppressLint("InlinedApi")
    private fun registerPttButtonReceivers() {
        KeyMapInitializer().init()
        if (Build.VERSION.SDK_INT < 26) return
        val filter = IntentFilter()
        filter.addAction("com.seldezo.ptt.down")
        filter.addAction("com.seldezo.ptt.up")
        filter.addAction("com.seldezo.ptt.toggle")
        filter.addAction("com.seldezo.intent.buttonExtra1.down")
        filter.addAction("com.seldezo.intent.buttonExtra1.up")
        filter.addAction("com.seldezo.intent.buttonExtra2.down")
        filter.addAction("com.seldezo.intent.buttonExtra2.up")
        filter.addAction("com.seldezo.intent.buttonExtra3.down")
        filter.addAction("com.seldezo.intent.buttonExtra3.up")
        filter.addAction("com.seldezo.intent.buttonExtra4.down")
        filter.addAction("com.seldezo.intent.buttonExtra4.up")
        filter.addAction("com.seldezo.intent.buttonSOS.down")
        filter.addAction("com.seldezo.intent.buttonSOS.up")
        filter.addAction("com.sonim.intent.action.PTT_KEY_DOWN")
        filter.addAction("com.sonim.intent.action.PTT_KEY_UP")
        filter.addAction("com.sonim.intent.action.SOS_KEY_DOWN")
        filter.addAction("com.sonim.intent.action.SOS_KEY_UP")
        filter.addAction("com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE")
        filter.addAction("com.galmerio.android.intent.action.PHONE_SPEAKER_KEY")
        filter.addAction("com.galmerio.intent.EXTEND_ACTION_CAMERAKEYEVENT")
        filter.addAction("com.galmerio.intent.action.SOS_BUTTON")
        filter.addAction("com.ruggear.intent.action.PTT.CHANNEL.next")
        filter.addAction("com.ruggear.intent.action.PTT.CHANNEL.prev")
        filter.addAction("com.ruggear.intent.action.SOS")
        filter.addAction("com.runbo.ptt.key.down")
        filter.addAction("com.runbo.ptt.key.up")
        filter.addAction("com.kodiak.intent.action.PTT_BUTTON")
        filter.addAction("com.galmerio.intent.action.PTT_BUTTON")
        filter.addAction("com.dfl.a9.camdown")
        filter.addAction("com.dfl.a9.camup")
        filter.addAction("com.android.extKey.voice.down")
        filter.addAction("com.android.extKey.voice.up")
        filter.addAction("com.android.extKey.one.down")
        filter.addAction("com.android.extKey.one.up")
        filter.addAction("com.android.extKey.two.down")
        filter.addAction("com.android.extKey.two.up")
        filter.addAction("com.android.extKey.three.down")
        filter.addAction("com.android.extKey.three.up")
        filter.addAction("android.intent.action.sos.down")
        filter.addAction("android.intent.action.sos.up")
        filter.addAction("android.intent.action.button1Key")
        filter.addAction("android.intent.action.button2Key")
        filter.addAction("android.intent.action.PTT.down")
        filter.addAction("android.intent.action.PTT.up")
        filter.addAction("android.intent.action.SOS.down")
        filter.addAction("android.intent.action.SOS.up")
        filter.addAction("android.intent.action.P2.down")
        filter.addAction("android.intent.action.P3.down")
        filter.addAction("android.intent.action.FUNC_LONG_PRESS")
        filter.addAction("com.android.action.KEYCODE_FORWARD_NEW")
        filter.addAction("com.android.action.KEYCODE_BACKWARD")
        filter.addAction("com.android.action.KEYCODE_SURE")
        filter.addAction("com.elektrobit.pttbutton.PTTBUTTON_DOWN")
        filter.addAction("com.elektrobit.pttbutton.PTTBUTTON_UP")
        filter.addAction("com.bittium.emergencybutton.EMERGENCY_DOWN")
        filter.addAction("com.bittium.emergencybutton.EMERGENCY_UP")
        filter.addAction("android.intent.action.FUNCTION_KEY_DOWN_PRESSED")
        filter.addAction("android.intent.action.FUNCTION_KEY_RELEASED")
        filter.addAction("android.intent.action.FUNCTION_KEY1_DOWN_PRESSED")
        filter.addAction("android.intent.action.FUNCTION_KEY1_RELEASED")
        filter.addAction("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY")
        filter.addAction("com.mcx.intent.action.CRITICAL_COMMUNICATION_SOS_KEY")
        filter.addAction("com.apollo.intent.action.PTT_BUTTON")
        filter.addAction("com.apollo.intent.action.PANIC_BUTTON")
        filter.addAction("com.samsung.android.knox.intent.action.HARD_KEY_REPORT")
        // The priority, read from a resource, sets where this receiver stands among receivers of
        // ordered broadcasts.
        filter.priority = resources.getInteger(R.integer.ptt_button_receiver_priority)
        registerReceiver(PttButtonReceiver(), filter)
        // A separate receiver takes this PTT action only when it carries the DEFAULT category.
        val galmerioFilter = IntentFilter("com.galmerio.android.intent.action.PTT_BUTTON")
        galmerioFilter.addCategory("android.intent.category.DEFAULT")
        registerReceiver(PttButtonReceiver(), galmerioFilter)
    }

    private fun registerScreenReceiver() {
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(ScreenReceiver(), filter)
    }

    /**
     * Runs only when Telo support is available and TeloDevice reports this device as supported. A
     * NoSuchMethodError from the display constructor is logged and no controller is set.
     */
    private fun initTeloSdk() {
        val client = AppServices.getClient() ?: return
        if (TeloSupport.isAvailable() && TeloDevice.isSupported(this)) {
            val controller = try {
                SublcdDisplay(this, this, client)
            } catch (e: NoSuchMethodError) {
                AppServices.logger().error("(TELO) Failed to open the SDK connection", e)
                return
            }
            Analytics.setTeloController(controller)
        }
    }

    /**
     * Stops the outgoing message only when it was started by this button, and does nothing while
     * accessories are suspended.
     */
    private fun onMessageEndIfDisconnected(button: PttButton) {
        if (AppServices.accessories().isSuspended()) return
        val client = AppServices.getClient() ?: return
        val message = client.getMessageController().getOutgoingMessage()
        if (message != null && button.matches(message.getButton())) {
            AppServices.logger().info("Message end (device disconnected)")
            client.stopMessage()
        }
    }

    /**
     * WifiInfo reports networkId -1 when not associated with a network, so the lock is taken only
     * while actually on Wi-Fi. Errors reading connectionInfo leave info null, which counts as not
     * connected.
     */
    private fun acquireWifiLockIfConnected() {
        if (!this.wifiLock.isHeld()) {
            val manager = getSystemService("wifi") as WifiManager?
            var info: WifiInfo? = null
            if (manager != null) {
                try {
                    info = manager.connectionInfo
                } catch (e: Throwable) {
                }
            }
            if (info != null && info.networkId != -1) {
                AppServices.logger().info("Connected to WiFi, acquire lock")
                this.wifiLock.acquire()
            }
        } else {
            AppServices.logger().info("We have WiFi lock already")
        }
    }

    /**
     * Calls cb on a copy of the listener list taken under its lock.
     */
    private fun forEachListener(cb: ItemConsumer<EventListener>) {
        val list = synchronized(listeners) { ArrayList(listeners) }
        list.forEach { cb.accept(it) }
    }

    /**
     * Starts a load only when Bluetooth supports languages and the user language is non-empty and
     * differs from lastLocaleTag. The tag is recorded before the load starts, so the same language
     * is not requested again.
     */
    private fun updateContactLanguage() {
        val client = AppServices.getClient() ?: return
        val bluetooth = AppServices.bluetooth() ?: return
        if (!bluetooth.supportsLanguage()) return
        val language = client.getUserSettings().getLanguage()
        if (!TextUtils.isEmpty(language) && StringCompare.compare(language, this.lastLocaleTag) != 0) {
            this.lastLocaleTag = language
            LanguagePackLoader(AppServices.logger()).load(language, LanguageLoadedCallback(bluetooth))
        }
    }

    /**
     * Only on API 26 and above. Channels are created again whenever the strings label changes, so
     * channel names follow the current language; the same label twice is skipped. The call-alert
     * channel's sound is served from this package's ".alert" content authority.
     */
    @TargetApi(24)
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT < 26) return
        val strings = AppServices.strings()
        val locale = strings.label ?: ""
        if (this.lastNotificationLocale == null || StringCompare.compare(this.lastNotificationLocale!!, locale) != 0) {
            this.lastNotificationLocale = locale
            NotificationChannels.createGroup(this, "general", strings.get("notification_group_general"))
            NotificationChannels.createGroup(this, "messages", strings.get("notification_group_messages"))
            NotificationChannels.createChannel(this, "status", strings.get("notification_type_status"), "general", 2, null, false, 0, false, false)
            val callAlertName = strings.get("alert_call_alert")
            val builder = Uri.Builder()
            builder.scheme("content").authority(getInstance().packageName + ".alert").appendPath("Call alert sound")
            NotificationChannels.createChannel(this, "call_alert", callAlertName, "messages", 3, builder.build(), true, ContextCompat.getColor(this, R.color.call_alert_user_color), true, false)
        }
    }

    /**
     * Second half of the debounced network update: it runs through the handler and releases the
     * "network" hold taken in onConnectivityTimeout.
     */
    private fun updateClientNetworkOnTimeout() {
        updateClientNetwork(false)
        PowerManagerImpl.get().release("network")
    }

    /**
     * lightTheme true selects the White style and false selects Black; IconFactory is reset after
     * every theme change.
     */
    private fun applyThemeStyle() {
        val isWhite = AppServices.config.lightTheme().value as Boolean
        setTheme(if (isWhite) R.style.White else R.style.Black)
        IconFactory.reset()
    }

    /**
     * Called for event types 2, 22 and 23 in handleMessage; pendingEvent itself is left untouched.
     */
    private fun cancelPendingUpdate() {
        mainHandler?.removeMessages(16)
    }

    @SuppressLint("InflateParams")
    private fun updateScreenMetrics(init: Boolean) {
        val res = resources ?: return
        val config = res.configuration ?: return
        val scale = (config.fontScale * 1000.0f).toInt()
        // Clears the low four bits, the SCREENLAYOUT_SIZE_MASK part; for example, 0x13 becomes
        // 0x10.
        val layout = 15.inv() and config.screenLayout
        val isLandscapeNow = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (!init && scale == lastFontScale && layout == lastScreenLayout && isLandscapeNow == landscape) return
        lastFontScale = scale
        lastScreenLayout = layout
        landscape = isLandscapeNow
        if (init) return
        val client = AppServices.getClient() ?: return
        // Capacity example: screen size 1920 and icon size 96 give (1920 + 95) * 3 / 96 = 6045 /
        // 96 = 62 entries in integer division.
        val iconSize = ListViewHelper.dimen(R.dimen.contact_profile_icon_size_medium)
        val imageCache = client.getImageCache()
        // Enough cached images for three screens of icons
        val capacity = (TextUtils.getScreenSize(instance) + iconSize - 1) * 3 / iconSize
        (imageCache as PictureCache).setMaxEntries(capacity)
    }

    /**
     * arg1 is 1 for success and 2 for failure; 0 is used by the 6-second timeout posted in
     * onCreate.
     */
    private fun postFirebaseConfigResult(success: Boolean) {
        val h = mainHandler!!
        h.sendMessage(h.obtainMessage(10, if (success) 1 else 2, 0))
    }

    /**
     * Needs a non-null id, a client and a non-empty username; otherwise nothing is shown.
     */
    open fun notifyChannelChanged(id: String?, isPinned: Boolean) {
        if (id == null) return
        val client = AppServices.getClient() ?: return
        val user = client.getLoginState().getUsername()
        if (TextUtils.isEmpty(user)) return
        AppServices.history().showAlert(id, isPinned, user)
    }

    /**
     * Refreshes accessories first. With Bluetooth enabled, it finds the LE device by address and
     * broadcasts CONNECTED through Svc. No client, suspended accessories, an unknown device or no
     * Svc instance each end it without a broadcast.
     */
    override fun onBluetoothConnected(address: String?, name: String?) {
        if (AppServices.getClient() == null) return
        AppServices.accessories().update(null)
        if (AppServices.accessories().isSuspended()) return
        val bluetooth = AppServices.bluetooth() ?: return
        if (bluetooth.isEnabled()) {
            val device = AppServices.accessories().findLeDevice(address) ?: return
            val svc = Svc.getInstance() ?: return
            svc.broadcastBluetoothAccessoryState(Transport.LE, ConnectionState.CONNECTED, device)
        }
    }

    /** Returns the ActivityInfo screen orientation that matches the current display rotation. */
    @SuppressLint("InlinedApi")
    open fun getScreenRotation(): Int {
        val orientation = resources.configuration.orientation
        val windowManager = getSystemService("window") as WindowManager?
        val display: Display? = windowManager?.defaultDisplay
        // Display.getOrientation gives the rotation as 0 to 3; a missing window manager or display
        // counts as rotation 0.
        val rotation = display?.orientation ?: 0
        // Landscape at rotation 0 or 2, or portrait at 1 or 3, means the device's natural
        // orientation is landscape, and the first table applies; for example, rotation 1 gives 9,
        // reverse portrait. Otherwise the natural orientation is portrait; for example, rotation 2
        // again gives 9.
        return if ((orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == 0 || rotation == 2)) ||
            (orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == 1 || rotation == 3))) {
            when (rotation) {
                0 -> 0
                1 -> 9
                2 -> 8
                3 -> 1
                else -> -1
            }
        } else {
            when (rotation) {
                0 -> 1
                // isLegacyDevice swaps the two landscape values returned for rotations 1 and 3.
                1 -> if (isLegacyDevice()) 8 else 0
                2 -> 9
                3 -> if (!isLegacyDevice()) 8 else 0
                else -> -1
            }
        }
    }

    /**
     * Only the first of nested calls acts. It resets the activity time and calls
     * updateAutoHideTimer, which with a nonzero count drops the timer and any queued message 12.
     */
    open fun disableAutoHide() {
        if (++this.autoHideDisableCount == 1) {
            this.lastActivityTime = SystemClock.elapsedRealtime()
            updateAutoHideTimer()
            AppServices.logger().info("(INACTIVE) Auto hide disabled")
        }
    }

    /**
     * Without a client, neither the client nor the listeners hear of the focus change.
     */
    open fun setFocusState(focused: Boolean) {
        val client = AppServices.getClient() ?: return
        client.setFocused(focused)
        val active = synchronized(listeners) { ArrayList(listeners) }
        active.forEach { it.onFocusChanged(focused) }
    }

    open fun consumePendingFlag(): Boolean {
        val flag = pendingFlag
        pendingFlag = false
        return flag
    }

    open fun getClient(): ClientSession? {
        return AppServices.getClient()
    }

    /** The client, as Kotlin callers read it; null only before the client is made. */
    val client: ClientSession
        /**
         * Throws NullPointerException while getClient() is null. The JvmName keeps this getter
         * from clashing on the JVM with the getClient() method above.
         */
        @JvmName("clientValue") get() = getClient()!!

    open fun isLaunched(): Boolean = launched

    /**
     * Passes through handleMessage as event type 109 with value 1 when z is true and 0 otherwise.
     * Type 109 takes no special branch, so it reaches notifyListeners and onEventHandled only.
     */
    open fun postMuteState(z: Boolean) {
        mainHandler?.let { h ->
            h.sendMessage(h.obtainMessage(13, 109, 0, AppEvent(109, if (z) 1 else 0)))
        }
    }

    /**
     * The first call creates the metrics and fills them from the default display; later calls
     * return that same object.
     */
    open fun getDisplayMetrics(): DisplayMetrics {
        var metrics = displayMetrics
        if (metrics == null) {
            metrics = DisplayMetrics()
            displayMetrics = metrics
            val windowManager = getSystemService("window") as WindowManager?
            windowManager?.defaultDisplay?.getMetrics(metrics)
        }
        return metrics
    }

    /**
     * A state that has not expired is not cleared, so repeated calls return the same event until
     * it expires.
     */
    open fun takeAccountState(): ChannelEvent? {
        var state = pendingAccountState
        if (state != null && state.isExpired()) {
            pendingAccountState = null
            state = null
        }
        return state
    }

    /**
     * Marks the app ready, tells listeners, resets clock formats, recreates notification channels
     * if the label changed, broadcasts <package>.LocaleChanged, updates shortcuts and then runs
     * the subclass hook. isReady turns true only if finishInitialization has also run.
     */
    open fun onLocaleChanged() {
        this.ready = true
        forEachListener { it.onLocaleChanged() }
        Clock.resetFormats()
        createNotificationChannels()
        sendBroadcast(Intent(getInstance().packageName + ".LocaleChanged"))
        AppShortcuts.get(this).update(this)
        onAfterInitialization()
    }

    /**
     * Tells listeners only; unlike setFocusState, the client's focus is not changed.
     */
    open fun notifyPause() {
        forEachListener { it.onFocusChanged(false) }
    }

    /**
     * The left inset sums the margin, the button width when hasButton is set, and the icon plus a
     * second margin when hasIcon is set. Example: large margin 16, icon 40, no button gives 16 +
     * 40 + 16 = 72 px. When darkThemeSetting is true the light divider colour is used. A null
     * paint returns a plain colour drawable with no inset.
     */
    open fun createDividerDrawable(isSmall: Boolean, hasIcon: Boolean, hasButton: Boolean): Drawable {
        val shape = ShapeDrawable()
        val paint = shape.paint
        val lightColor = R.color.list_divider_light
        val finalColor = if (darkThemeSetting.value as Boolean) lightColor else R.color.list_divider_dark
        if (paint == null) return ColorDrawable(ContextCompat.getColor(this, finalColor))
        shape.shape = RectShape()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = ContextCompat.getColor(this, finalColor)
        val leftInset = ListViewHelper.dimen(if (isSmall) R.dimen.contact_profile_icon_horizontal_margin_small else R.dimen.contact_profile_icon_horizontal_margin_large)
        var finalLeftInset = leftInset
        if (hasButton) finalLeftInset += ListViewHelper.dimen(R.dimen.actionbar_button_width)
        if (hasIcon) {
            val iconSize = ListViewHelper.dimen(if (isSmall) R.dimen.contact_profile_icon_size_small else R.dimen.contact_profile_icon_size_medium)
            finalLeftInset += iconSize + leftInset
        }
        val layer = LayerDrawable(arrayOf<Drawable>(shape))
        layer.setLayerInset(0, finalLeftInset, 0, 0, 0)
        return layer
    }

    /**
     * Debounce: while a timer is pending, further changes are ignored. fast updates at once with
     * exiting = true. Otherwise a 2-second timer is started, and its id is stored under the lock
     * so onConnectivityTimeout can match it. Example: three changes within 2 seconds lead to one
     * update.
     */
    open fun onConnectivityChange(fast: Boolean) {
        synchronized(this.connectivityTimer) {
            if (this.connectivityTimer.get() > 0L) return
            if (fast) {
                updateClientNetwork(true)
                return
            }
            val interval = 2000L
            this.connectivityTimer.set(PowerManagerImpl.get().startTimer(interval, 0L, { id -> onConnectivityTimer(id) }, "connectivity change"))
        }
    }

    /**
     * An interval of 0 or less posts for the next handler turn. Without a handler the runnable is
     * dropped.
     */
    open fun postDelayed(r: Runnable, interval: Long) {
        mainHandler?.let { h ->
            if (interval > 0) h.postDelayed(r, interval) else h.post(r)
        }
    }

    /**
     * Created on first use with false and cached afterwards.
     */
    open fun getSettings(): AppUiSettings {
        var settings = cachedSettings
        if (settings == null) {
            settings = AppUiSettings(false)
            cachedSettings = settings
        }
        return settings
    }

    open fun getStartTime(): Long = appStartTime

    /**
     * Does nothing during a Vox message; otherwise StopMessageTask runs after 500 ms.
     */
    override fun onPttReleaseDelayed() {
        if (isVoxActive()) return
        postDelayed(StopMessageTask, 500L)
    }

    /**
     * Ends an outgoing message that came from the device before looking up Svc, so the message
     * stops even when no service instance exists to receive the DISCONNECTED broadcast.
     */
    override fun onSppDisconnected(address: String?, name: String?) {
        if (AppServices.getClient() == null) return
        AppServices.accessories().update(null)
        if (AppServices.accessories().isSuspended()) return
        val bluetooth = AppServices.bluetooth() ?: return
        if (bluetooth.isEnabled()) {
            val device = AppServices.accessories().findLeDevice(address) ?: return
            onMessageEndIfDisconnected(device)
            val svc = Svc.getInstance() ?: return
            svc.broadcastBluetoothAccessoryState(Transport.LE, ConnectionState.DISCONNECTED, device)
        }
    }

    /**
     * Any state other than 0, 2 or 3 broadcasts nothing. Ending the message for 0 or 3 happens
     * before the Svc check, so it runs even without a service instance.
     */
    override fun onSppStateChanged(address: String?, name: String?, state: Int) {
        val type = Transport.SPP
        if (AppServices.getClient() == null) return
        AppServices.accessories().update(null)
        val device = AppServices.accessories().findSppDevice(address) ?: return
        if (state == 0 || state == 3) { // 0=disconnected, 3=error
            onMessageEndIfDisconnected(device)
        }
        val svc = Svc.getInstance() ?: return
        if (state == 0) {
            svc.broadcastBluetoothAccessoryState(type, ConnectionState.DISCONNECTED, device)
        } else if (state == 2) { // 2=connected
            svc.broadcastBluetoothAccessoryState(type, ConnectionState.CONNECTED, device)
        } else if (state == 3) {
            svc.broadcastBluetoothAccessoryState(type, ConnectionState.ERROR, device)
        }
    }

    /**
     * Null is ignored. The runnable is always posted, never run inline, so it runs after the
     * current handler message.
     */
    override fun runOnMainThread(r: Runnable?) {
        if (r == null) return
        postDelayed(r, 0L)
    }

    open fun setPendingFlag() {
        this.pendingFlag = true
    }

    override fun dismiss() {
        Analytics.getCommandQueue().submit(DismissCommand(this))
    }

    /**
     * Returns 0 until onCreate has created the handler.
     */
    open fun getMainThreadId(): Long {
        val h = mainHandler
        if (h != null) {
            return h.looper.thread.id
        }
        return 0L
    }

    open fun setLaunched() {
        this.launched = true
    }

    /**
     * Does nothing without a client or while a Vox message is active.
     */
    override fun onAudioRequest() {
        val client = AppServices.getClient() ?: return
        if (isVoxActive()) return
        client.startMessage()
    }

    /**
     * Only adapter states 12 and 13 lead to a call; every other state is ignored.
     */
    override fun onMediaKey(previousState: Int, state: Int) {
        if (AppServices.getClient() == null) return
        val bluetooth = AppServices.bluetooth() ?: return
        if (!bluetooth.isEnabled()) return
        // BluetoothAdapter.STATE_ON and STATE_TURNING_OFF
        when (state) {
            12 -> bluetooth.onAdapterOn()
            13 -> bluetooth.onAdapterTurningOff()
        }
    }

    /**
     * The old and new statuses are not used; message 14 calls onStatusChanged on every listener.
     */
    override fun onStatusChanged(oldStatus: Status?, newStatus: Status?) {
        mainHandler?.let { h ->
            h.sendMessage(h.obtainMessage(14, 0, 0, null))
        }
    }

    /** Has the listeners refresh their views (as a status change does) after the service's state changed. */
    open fun refreshState() {
        mainHandler?.let { h ->
            h.sendMessage(h.obtainMessage(14, 0, 0, null))
        }
    }

    /**
     * Dispatches on what: 10 is the remote config result or its timeout, 11 the plugin start or
     * its fallback, 12 auto-hide due, 13 a client event, 14 a status refresh, 15 a config save,
     * and 16 a batched pending event.
     */
    override fun handleMessage(msg: Message) {
        val what = msg.what
        if (what == 10) {
            // The first of success, failure or the 6-second timeout wins, so the client is created
            // here only once.
            if (this.firebaseConfigDone) return
            val arg = msg.arg1
            if (arg == 0) {
                AppServices.logger().warn("Firebase config timed out after 6 seconds")
            } else if (arg == 1) {
                AppServices.logger().info("Firebase config succeeded in ${SystemClock.elapsedRealtime() - this.firebaseStartTime} ms")
            } else {
                AppServices.logger().warn("Firebase config failed in ${SystemClock.elapsedRealtime() - this.firebaseStartTime} ms")
            }
            this.firebaseConfigDone = true
            // Creation gets the config loader and the connectivity callback factory;
            // onClientCreated leads on to startPlugins and, through message 11, to
            // finishInitialization.
            ClientProvider.create({ loadAppConfig() }, { createConnectivityCallback() }, { client -> onClientCreated(this, client) })
        } else if (what == 11) {
            if (this.pluginsStarted) return
            val arg = msg.arg1
            if (arg == 0) {
                AppServices.logger().warn("Plugins start timed out after 4 seconds")
            } else {
                AppServices.logger().info("Plugins start succeeded in ${SystemClock.elapsedRealtime() - this.pluginsStartTime} ms")
            }
            this.pluginsStarted = true
            finishInitialization()
        } else if (what == 12) {
            val client = AppServices.getClient() ?: return
            // Sign-in and canAutoHide are checked again when the message fires. A positive
            // autoHideDelay shows the timer was not cancelled in the meantime.
            if (this.autoHideDelay > 0 && client.getLoginState().isSignedIn() && client.canAutoHide()) {
                this.autoHideDelay = 0L
                autoHideApp()
            }
        } else if (what == 13) {
            val event = msg.obj as AppEvent
            // Type 0 starts the service; 2 cancels a queued message 16; 47 stores the event for
            // takeAccountState; 100 updates the language pack. Type 131 switches to the event's
            // account when signed out and otherwise announces the account switch; 22 cancels 16
            // and releases the audio session; 23 cancels 16. Every type then reaches
            // notifyListeners and onEventHandled.
            val type = event.getType()
            if (type == 0) ServiceStarter().start(this, true)
            else if (type != 2) {
                if (type != 47) {
                    if (type != 100) {
                        if (type != 131) {
                            if (type != 22) {
                                if (type == 23) cancelPendingUpdate()
                            } else {
                                cancelPendingUpdate()
                                AudioSessionManager.release()
                            }
                        } else {
                            val client = AppServices.getClient()
                            if (client != null && !client.getLoginState().isSignedIn()) {
                                // Type 131 events are assumed to be ContactEvents; the account is
                                // switched only when the id resolves.
                                val account = client.getAccounts().get((event as ContactEvent).getAccountId())
                                if (account != null) client.switchAccount(account, SignInContext(SignInMethod.ACCOUNT_SWITCH, SignInSource.OTHER))
                            } else {
                                onContactChanged(event as ContactEvent)
                            }
                        }
                    } else updateContactLanguage()
                } else this.pendingAccountState = event as ChannelEvent
            } else cancelPendingUpdate()

            notifyListeners(event)
            onEventHandled(event)
        } else if (what == 14) {
            // Snapshot taken under the lock, then onStatusChanged is called outside it.
            val active = synchronized(listeners) { ArrayList(listeners) }
            active.forEach { it.onStatusChanged() }
        } else if (what == 15) {
            // Removes the other queued saves so a burst of changes saves once. The save itself
            // runs on the PowerManagerImpl executor.
            mainHandler!!.removeMessages(15)
            PowerManagerImpl.get().execute(SaveConfigTask, "save config")
        } else if (what == 16) {
            // Takes and clears the batch under the same lock onEvent uses, so events that arrive
            // afterwards start a new batch.
            val evt = synchronized(this) {
                val e = pendingEvent
                pendingEvent = null
                e
            }
            if (evt != null) notifyListeners(evt)
        }
    }

    /**
     * Backs both startActivity overrides. On success the tracker ignores the next transition. Any
     * Throwable is logged and shown as a toast instead of being thrown, so callers do not see the
     * failure.
     */
    open fun startActivityInternal(intent: Intent, options: Bundle?) {
        try {
            super.startActivity(intent, options)
            ActivityTracker.getInstance().ignoreNextTransition()
        } catch (e: Throwable) {
            AppServices.logger().error("(APP) Failed to start an activity [${intent.toString()}]", e)
            Svc.showToast(AppServices.strings().get("error_unknown"), null)
        }
    }

    /**
     * Translates SPP button presses into PTT input events, selects contacts with channel devices,
     * and registers new devices while adding.
     */
    override fun onSppButton(address: String?, name: String?, pressed: Boolean, code: Int) {
        val inputConfig = Analytics.getInputConfig()
        val input = Analytics.getPttInput() ?: return
        val client = AppServices.getClient() ?: return
        var button = AppServices.accessories().findSppDevice(address)
        // Input is handled only while the PTT input is adding a device, or when the device is
        // known, an input config exists and input is not blocked.
        if (input.getState() != PttInput.State.ADDING && (button == null || inputConfig == null || inputConfig.isBlocked())) return

        // On channel devices, code 3 selects the next contact and code 4 the previous one on
        // press; releases of those codes are consumed without effect.
        if (button is SppChannelDevice) {
            if (code == 3) {
                if (pressed) {
                    val contact = ContactNavigator.next(client.getContacts().getContacts())
                    if (contact != null) {
                        client.selectContact(contact, null, null)
                        client.getSelectionListener()?.onSelected(contact)
                    }
                }
                return
            }
            if (code == 4) {
                if (pressed) {
                    val contact = ContactNavigator.previous(client.getContacts().getContacts())
                    if (contact != null) {
                        client.selectContact(contact, null, null)
                        client.getSelectionListener()?.onSelected(contact)
                    }
                }
                return
            }
        }

        // An unknown device can only get here while adding. A press with a name creates a new
        // hold-to-talk SppDevice, unless an LE device already has the same name or it is an APTT
        // device while that setting is off.
        if (button == null) {
            if (!pressed || name == null) return
            val settings = AppServices.settings()
            if (name.startsWith("APTT") && !(settings.ainaPttSpp().value as Boolean)) return
            val list = AppServices.accessories().getLeDevices()
            if (list != null) {
                for (i in 0 until list.size) {
                    var deviceName = list[i].getName()
                    // LE devices without a name compare as empty strings.
                    if (deviceName == null) deviceName = ""
                    if (deviceName == name) return
                }
            }
            AppServices.logger().info("New spp button")
            // A null address is stored as an empty string.
            button = SppDevice.create(address.orEmpty(), name, ButtonMode.HOLD_TO_TALK, true)
        }

        // The device maps the raw code to its button index, and pressed decides between PRESSED
        // and RELEASED.
        val buttonIndex = button!!.getButtonIndex(code)
        if (pressed) {
            AppServices.logger().info("Button pressed (bt spp)")
            input.handle(ButtonEvent(button, PressType.PRESSED, buttonIndex), null)
        } else {
            AppServices.logger().info("Button released (bt spp)")
            input.handle(ButtonEvent(button, PressType.RELEASED, buttonIndex), null)
        }
    }

    /**
     * Widens the Int delay and uses postDelayed, so 0 or less posts for the next handler turn.
     */
    override fun postOnMainThread(r: Runnable, delay: Int) {
        postDelayed(r, delay.toLong())
    }

    /**
     * Called on user activity. It restarts the countdown from now by replacing any queued message
     * 12 with one after the timer's full delay. Without a timer or handler, only lastActivityTime
     * changes.
     */
    open fun resetAutoHideTimer() {
        this.lastActivityTime = SystemClock.elapsedRealtime()
        autoHideTimer?.let { timer ->
            val h = mainHandler
            if (h != null) {
                if (this.autoHideDelay > 0) h.removeMessages(12)
                this.autoHideDelay = timer.get()
                h.sendMessageDelayed(h.obtainMessage(12), this.autoHideDelay)
            }
        }
    }

    /**
     * Non-final type 7 events are merged into one batch that message 16 delivers after 250 ms, or
     * 1000 ms when large; the first event schedules the message. A final event merges into a
     * waiting batch and posts 16 at once; with no batch it goes through message 13. Example:
     * events at 0 and 100 ms, then a final one at 150 ms, give one delivery at about 150 ms.
     * Batched events reach notifyListeners only, not onEventHandled.
     */
    override fun onEvent(event: AppEvent) {
        val h = mainHandler
        if (h == null) {
            AppServices.logger().warn("Logic error: there's no handler to send an event to")
            return
        }
        if (event.getType() == 7) {
            val pend = event as PendingEvent
            if (!pend.isFinal()) {
                synchronized(this) {
                    val existing = pendingEvent
                    if (existing == null) {
                        pendingEvent = pend
                        val delay = if (pend.isLarge()) 1000L else 250L
                        h.sendMessageDelayed(h.obtainMessage(16), delay)
                    } else {
                        existing.merge(pend)
                    }
                }
                return
            }
            synchronized(this) {
                val existing = pendingEvent
                if (existing != null) {
                    existing.merge(pend)
                    h.sendMessage(h.obtainMessage(16))
                    return
                }
            }
        }
        h.sendMessage(h.obtainMessage(13, event.getType(), event.getSubType(), event))
    }

    /**
     * Does nothing without a client.
     */
    override fun refresh() {
        AppServices.getClient()?.refresh(true)
    }

    /**
     * Needs both finishInitialization and onLocaleChanged to have run.
     */
    open fun isReady(): Boolean = this.initialized && this.ready

    open fun isInitialized(): Boolean = this.initialized

    /**
     * Reapplies the locale, updates metrics (which resizes the picture cache only if scale, layout
     * or orientation changed) and posts client event 160.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLocaleSettings()
        updateScreenMetrics(false)
        AppServices.getClient()?.postEvent(com.seldezo.client.core.events.Event(160))
    }

    /**
     * A repeat call, noticed because the handler already exists, only runs super.onCreate. When
     * the test class is present, PowerManagerImpl is disabled and only the handler is made.
     * Otherwise stored settings and theme are applied, the handler is created before the flag
     * fetch, and a 6-second fallback for message 10 is armed.
     */
    override fun onCreate() {
        val start = SystemClock.elapsedRealtime()
        if (this.mainHandler != null) {
            super.onCreate()
            AppServices.logger().warn("Multiple app instance initialization detected")
            return
        }

        var isTest = false
        try {
            // Finding this class on the classpath marks an instrumented test run.
            Class.forName("com.seldezo.platform.CryptoTest")
            isTest = true
        } catch (cnf: ClassNotFoundException) {
        }

        if (isTest) {
            super.onCreate()
            PowerManagerImpl.get().setEnabled(false)
            this.mainHandler = ContactSearchHandler(this)
            AppServices.logger().warn("Instrumented testing detected")
            return
        }

        this.appStartTime = SystemClock.elapsedRealtime()
        darkThemeSetting.load(ConfigStore.getInstance())
        // The theme setting's change callback reapplies the style, and the font boost setting's
        // callback reapplies the locale, both through the UI runner.
        darkThemeSetting.setOnChange { postApplyTheme() }
        accountSetting.load(ConfigStore.getInstance())
        accountSetting.setOnChange { postApplyLocale() }
        settingsRegistry.load(ConfigStore.getInstance())
        applyThemeStyle()
        createNotificationChannels()
        AppServices.setLaunchIntent(createLaunchIntent())
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // The handler must exist before fetch, because fetch's callback posts message 10 through
        // mainHandler!!.
        this.mainHandler = ContactSearchHandler(this)
        DeviceMonitor.getInstance().init(this)
        this.firebaseStartTime = SystemClock.elapsedRealtime()
        FeatureFlags.getInstance().fetch { success -> requestConfigSave(success) }
        val h = this.mainHandler!!
        h.sendMessageDelayed(h.obtainMessage(10, 0, 0), 6000L)
        com.vanniktech.emoji.EmojiManager.install(com.vanniktech.emoji.google.GoogleEmojiProvider())
        super.onCreate()
        AppServices.logger().info("Android runtime " + Build.VERSION.SDK_INT)
        AppServices.logger().info("System battery optimizations are " + if (BatteryUtils.isIgnoringOptimizations(this)) "off" else "on")
        AppServices.logger().info("Showing of system alert windows is " + if (PermissionChecker.canDrawOverlays(this)) "allowed" else "not allowed")
        AppStartup.init()

        // On devices that BuildInfo flags, reflection sets ViewConfiguration's cached
        // permanent-menu-key field to false; any failure is ignored.
        if (BuildInfo.hasMenuKeyFlagIssue()) {
            try {
                val conf = ViewConfiguration.get(instance)
                val f = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
                if (f != null) {
                    f.isAccessible = true
                    f.setBoolean(conf, false)
                }
            } catch (th: Throwable) {
            }
        }

        Analytics.setSdkInitializer(SdkInitializer())
        PowerManagerImpl.get().start()
        // Must be assigned before any updateClientNetwork call, which reads this lateinit field.
        this.wifiLock = ExclusiveFlag()
        NetworkStatus.getInstance().update()
        // Below API 27 a preload task runs on a plain thread.
        if (Build.VERSION.SDK_INT < 27) Thread(PreloadTask.INSTANCE).start()
        initResourceHelper()
        // Starts the background native load; onCreate returns without waiting for it.
        loadNativeLibs()
        com.seldezo.client.core.ServiceLocator.setSettings(CryptoHelpers())
        com.seldezo.client.core.ServiceLocator.setContactStore(com.seldezo.platform.StoragePathResolver(getPackageLabel(), this))
        AppServices.logger().info("(PERF) App onCreate done in ${SystemClock.elapsedRealtime() - start}")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AudioSessionManager.instance.trimMemory()
    }

    /**
     * True only on API 19 or lower when BuildInfo reports a rotated display.
     */
    open fun isLegacyDevice(): Boolean = Build.VERSION.SDK_INT <= 19 && BuildInfo.hasRotatedDisplay()

    /**
     * Calls made while the count is 0 are ignored, so the count never goes negative. The last
     * matching call restarts the countdown from now.
     */
    open fun enableAutoHide() {
        if (this.autoHideDisableCount > 0 && --this.autoHideDisableCount == 0) {
            this.lastActivityTime = SystemClock.elapsedRealtime()
            updateAutoHideTimer()
            AppServices.logger().info("(INACTIVE) Auto hide enabled")
        }
    }

    override fun startActivity(intent: Intent) {
        startActivityInternal(intent, null)
    }

    open fun runSafely(r: Runnable?) {
        r?.run()
    }

    /**
     * An IllegalArgumentException from the platform is logged, and the receiver is removed from
     * the receiver registry instead of the exception spreading.
     */
    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        try {
            super.unregisterReceiver(receiver)
        } catch (iae: IllegalArgumentException) {
            Analytics.getReceiverRegistry()?.remove(receiver)
            AppServices.logger().error("(RECEIVER) Error unregistering receiver (most likely it was already unregistered)", iae)
        }
    }

    /**
     * The delay is 0 while the disable count is nonzero, the user is not signed in or auto-hide is
     * not allowed; otherwise it is the hideOnInactivity seconds times 1000, so 60 becomes 60000
     * ms. A zero delay drops the timer and any queued message 12.
     */
    open fun updateAutoHideTimer() {
        val client = AppServices.getClient() ?: return
        val timerCountdown = if (this.autoHideDisableCount != 0 || !client.getLoginState().isSignedIn() || !client.canAutoHide()) 0L
                             else (AppServices.settings().hideOnInactivity().value as Int) * 1000L
        if (timerCountdown > 0L) {
            autoHideTimer?.let { it.set(timerCountdown) } ?: run {
                autoHideTimer = CountdownTimer(timerCountdown)
            }
            // A new message is scheduled only when none is queued or the delay changed. The wait
            // counts from lastActivityTime: with a 60 s delay and 20 s already idle, it fires in
            // 40 s; with 70 s idle the app hides at once.
            if (this.autoHideDelay < 1 || timerCountdown != this.autoHideDelay) {
                AppServices.logger().info("(INACTIVE) Auto hide timer is set to $timerCountdown ms")
                val h = mainHandler
                if (h != null) {
                    if (autoHideDelay > 0L) h.removeMessages(12)
                    val currentTime = SystemClock.elapsedRealtime()
                    if ((this.lastActivityTime + timerCountdown) > currentTime) {
                        this.autoHideDelay = timerCountdown
                        h.sendMessageDelayed(h.obtainMessage(12), (this.lastActivityTime + timerCountdown) - currentTime)
                    } else {
                        this.autoHideDelay = 0L
                        autoHideApp()
                    }
                }
            }
        } else {
            autoHideTimer = null
        }
        // Clears any message 12 still queued once auto-hide has been switched off.
        if (autoHideTimer == null && this.autoHideDelay > 0L) {
            this.autoHideDelay = 0L
            mainHandler?.removeMessages(12)
        }
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        startActivityInternal(intent, options)
    }

    /**
     * Receives the timer id from the timer started in onConnectivityChange.
     */
    open fun onConnectivityTimer(l: Long) = onConnectivityTimeout(l)

    /**
     * Passed to host.startPlugins as its completion callback.
     */
    open fun requestPluginsStart() = sendPluginsStartMessage()

    override fun runInBackground(r: Runnable) {
        BackgroundRunner.run(this, r)
    }

    /**
     * Callback of the flag fetch: force is the fetch's success flag, posted as message 10 with
     * arg1 1 or 2.
     */
    open fun requestConfigSave(force: Boolean) {
        postFirebaseConfigResult(force)
    }

    /**
     * Returns null here; subclasses may override it.
     */
    open fun getCustomLaunchIntent(): Intent? = null

    open fun getCustomSettingsIntent(): Intent? = null

    override fun onDeviceUpdated(address: String?, name: String?) {}

    /**
     * Written from the service; only changes trigger refreshState.
     */
    @Volatile
    private var inCall = false

    /** The service reports a phone call starting or ending; the screens refresh their state. */
    open fun setInCall(value: Boolean) {
        if (inCall == value) return
        inCall = value
        refreshState()
    }

    /** A contact or channel left the contact list: listeners that follow contacts hear of it. */
    open fun onContactRemoved(name: String?, channel: Boolean) {
        val list = synchronized(listeners) { ArrayList(listeners) }
        for (l in list) {
            // Only listeners that also implement ContactChangeListener are told.
            if (l is com.seldezo.client.core.ContactChangeListener) l.onContactRemoved(name, channel)
        }
    }

    /** The screen went on: the client no longer needs the wake task that keeps it connected. */
    open fun onScreenOn() {
        AppServices.getClient()?.setScreenOff(false)
        Svc.getInstance()?.refreshMediaMonitor()
    }

    /** The screen went off: the service starts the wake task if the client needs one. */
    open fun onScreenOff() {
        AppServices.getClient()?.setScreenOff(true)
        Svc.getInstance()?.refreshMediaMonitor()
    }

    /**
     * Subclass hooks: initSubsystems runs inside onClientReady before the plugins start;
     * getPackageLabel feeds the storage path resolver in onCreate; onEventHandled follows
     * notifyListeners for each message 13 event; onAfterInitialization ends onLocaleChanged.
     */
    protected abstract fun initSubsystems()
    abstract fun getPackageLabel(): String
    abstract fun onEventHandled(event: AppEvent)
    abstract fun isOnline(): Boolean
    abstract fun onAfterInitialization()
}
