package com.seldezo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.events.ChannelEvent
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppServices
import com.seldezo.platform.BatteryState
import com.seldezo.platform.NetworkStatus
import com.seldezo.ui.events.EventBus
import lib.core.events.AppEvent
import java.lang.ref.WeakReference

/**
 * The application base between Seldezo and SeldezoBaseApplication. It fills in the members
 * SeldezoBaseApplication leaves open, keeps the UI listeners (UiEventListener) and offers the
 * static entry points the screens use (getInstance, addListener, createLaunchIntent ...).
 */
abstract class SeldezoBase : SeldezoBaseApplication() {

    companion object {
        private val uiListeners = ArrayList<UiEventListener>()
        private var mainActivity: WeakReference<Activity>? = null

        @JvmStatic
        fun getInstance(): SeldezoBase = SeldezoBaseApplication.getInstance() as SeldezoBase

        @JvmStatic
        fun get(): SeldezoBase = getInstance()

        @JvmStatic
        fun instance(): SeldezoBase = getInstance()

        @JvmStatic
        fun addListener(listener: UiEventListener?) {
            if (listener == null) return
            synchronized(uiListeners) {
                if (!uiListeners.contains(listener)) uiListeners.add(listener)
            }
        }

        @JvmStatic
        fun removeListener(listener: UiEventListener?) {
            if (listener == null) return
            synchronized(uiListeners) {
                uiListeners.remove(listener)
            }
        }

        private fun snapshot(): List<UiEventListener> = synchronized(uiListeners) { ArrayList(uiListeners) }

        @JvmStatic
        fun isLandscapeState(): Boolean = SeldezoBaseApplication.isLandscape()

        @JvmStatic
        fun getListDividerHeight(): Int = SeldezoBaseApplication.getDividerHeight()

        @JvmStatic
        fun getListTopOverscroll(isTablet: Boolean): Int = SeldezoBaseApplication.getOverscrollTop(isTablet)

        @JvmStatic
        fun getListBottomOverscroll(isTablet: Boolean): Int = SeldezoBaseApplication.getOverscrollBottom(isTablet)

        /** The intent that opens the main screen; the same one the launcher uses. */
        @JvmStatic
        fun getMainIntent(): Intent = SeldezoBaseApplication.createLaunchIntent()

        /**
         * Brings the main screen up from outside an activity (widget, notification action).
         * openTalkScreen asks it to show the talk screen of the selected contact.
         */
        @JvmStatic
        fun launchWithOptions(openTalkScreen: Boolean, fromNotification: Boolean) {
            val intent = SeldezoBaseApplication.createLaunchIntent()
            if (openTalkScreen) intent.putExtra("com.seldezo.openTalkScreen", true)
            if (fromNotification) intent.putExtra("com.seldezo.fromNotification", true)
            getInstance().launch(intent, null)
        }

        @JvmStatic
        fun tryStartActivity(context: Context?, intent: Intent): Boolean =
            SeldezoBaseApplication.startActivitySafely(context, intent)

        @JvmStatic
        fun getUiDispatcher(): Dispatcher = getInstance()

        /** The localized strings are loaded (LocaleManager started its listener). */
        @JvmStatic
        fun onStart(base: SeldezoBase) {
            base.stringsLoading = false
            base.onLocaleChanged()
        }

        /** The locale list is read and the strings are about to be (re)loaded. */
        @JvmStatic
        fun onStop(base: SeldezoBase) {
            base.stringsLoading = true
        }

        @JvmStatic
        fun setMainActivity(activity: Activity?) {
            mainActivity = if (activity != null) WeakReference(activity) else null
        }

        @JvmStatic
        fun getMainActivity(): Activity? = mainActivity?.get()

        /** Starts the main service, which brings the client up and signs in. */
        @JvmStatic
        fun start(context: Context) {
            try {
                ContextCompat.startForegroundService(context, Intent(context, Svc::class.java))
            } catch (e: Throwable) {
                AppServices.logger().error("(APP) Failed to start the service", e)
            }
        }

        // Passes a value through without a null check: the client is null until it has been
        // created, which Java callers test for, while Kotlin callers use it as not null.
        @Suppress("UNCHECKED_CAST")
        private fun <T> unchecked(value: Any?): T = value as T
    }

    /** Posts to the handler of SeldezoBaseApplication (message 15 saves the config). */
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        handleMessage(msg)
        true
    }

    @Volatile
    private var stringsLoading = false
    @Volatile
    private var autoStarted = false
    private var recentsTimer: RecentsTimer? = null

    /** Forwards the application callbacks to the UI listeners. */
    private val appListener = object : EventListener {
        override fun onInitialized() {
            snapshot().forEach { it.onAppInitialized() }
        }
    }

    abstract fun getAppVariant(): String

    override fun onCreate() {
        super.onCreate()
        SeldezoBaseApplication.addListener(appListener)
    }

    override fun getClient(): ClientSession = unchecked(AppServices.getClient())

    fun getSession(): ClientSession = getClient()

    val isInitialized: Boolean
        @JvmName("initializedValue") get() = isInitialized()

    val displayMetrics: DisplayMetrics
        @JvmName("displayMetricsValue") get() = getDisplayMetrics()

    val startTime: Long
        @JvmName("startTimeValue") get() = getStartTime()

    /** The ActivityInfo orientation that matches the display rotation now. */
    val displayRotation: Int
        get() = getScreenRotation()

    /** Devices whose landscape rotation is the reverse of the usual one. */
    fun isLandscapeReversed(): Boolean = isLegacyDevice()

    override fun isReady(): Boolean = super.isReady() && !stringsLoading

    override fun initSubsystems() {
        AppServices.logger().info("(APP) Client created, starting subsystems")
        // the config is loaded now: the strings of its language (LocaleManager reads it)
        AppServices.getStrings().onStart()
        recentsTimer()
    }

    override fun getPackageLabel(): String = applicationInfo.loadLabel(packageManager).toString()

    override fun onEventHandled(event: AppEvent) {
        val e = event as Any
        if (e is Event) {
            snapshot().forEach { it.onEvent(e) }
        }
        EventBus.send(event)
    }

    override fun isOnline(): Boolean {
        val status = NetworkStatus.getInstance()
        status.update()
        return status.isConnected()
    }

    override fun onAfterInitialization() {
        snapshot().forEach { it.onRefresh() }
    }

    fun postRunnable(r: Runnable, delay: Int) {
        postDelayed(r, delay.toLong())
    }

    fun postToUiThread(r: Runnable) {
        postDelayed(r, 0L)
    }

    /** Runs the task on the main thread: at once when called there, posted otherwise. */
    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else postDelayed(r, 0L)
    }

    /** Hands a result task over to the main thread. */
    fun dispatchEvent(r: Runnable) {
        postDelayed(r, 0L)
    }

    fun getUiThreadId(): Long = getMainThreadId()

    fun getListDivider(isSmall: Boolean, hasIcon: Boolean, hasButton: Boolean) =
        createDividerDrawable(isSmall, hasIcon, hasButton)

    fun restartAutoHideTimer() {
        resetAutoHideTimer()
    }

    /** A dialog counts as user activity for the auto-hide timer. */
    fun onDialogShown() {
        resetAutoHideTimer()
    }

    fun launch(intent: Intent, options: Bundle?) {
        startActivityInternal(intent, options)
    }

    fun startActivitySafely(intent: Intent, options: Bundle?) {
        startActivityInternal(intent, options)
    }

    fun onNetworkChanged(fast: Boolean) {
        onConnectivityChange(fast)
    }

    /** Audio state changed (event 109: the service broadcasts the new audio state). */
    fun sendEventWithFlag(flag: Boolean) {
        postMuteState(flag)
    }

    /** A conversation was opened: its history entry is brought up to date. */
    fun sendEventAlert(name: String?, isChannel: Boolean) {
        notifyChannelChanged(name, isChannel)
    }

    /** The service was started by the device start (autostart); the main screen says so once. */
    fun requestWake() {
        autoStarted = true
    }

    fun isAutoStarted(): Boolean = autoStarted

    fun isStarted(): Boolean = isInitialized()

    fun readBatteryStatus(): BatteryState? {
        val intent = try {
            registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        } catch (e: Throwable) {
            null
        }
        return if (intent != null) BatteryState(intent) else null
    }

    fun openAccountSettings() {
        val intent = Intent(this, AccountsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivityInternal(intent, null)
    }

    /** The shared timer that tells the contacts screen when the recents need regrouping. */
    fun getRecentsTimer(): RecentsTimer = recentsTimer()

    @Synchronized
    private fun recentsTimer(): RecentsTimer {
        var timer = recentsTimer
        if (timer == null) {
            timer = RecentsTimer(true)
            recentsTimer = timer
        }
        return timer
    }

    /** A channel connection (event 47) that no screen has handled yet. */
    fun getPendingChannelEvent(): ChannelEvent? {
        val state: Any? = takeAccountState()
        val event = state as? ChannelEvent ?: return null
        return if (event.isHandled()) null else event
    }
}
