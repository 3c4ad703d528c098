/*
 * Runs the app's long-lived Android service. It keeps itself alive and in the foreground while the
 * client needs it, listens to system broadcasts and client events, and republishes client state as
 * sticky broadcasts and widget updates. onCreate and onStartCommand set the flags that shouldRun
 * and updateServiceState read. When the application is initialized, concludeInstanceCreation
 * registers the receivers and observers, and finishStartup then performs auto sign-in and replays
 * queued command intents. onEvent routes client events by numeric id, and handleCommand carries
 * out COMMAND intents. The instance, serviceCreated, keepAlive, signInCompleted and callState live
 * in the companion, and onDestroy undoes the registrations and clears the instance.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import app.ipc.PttStub
import common.core.util.CountdownTimer as LongRef
import app.shared.common.NetworkNames
import lib.common.observable.ObservableValue
import lib.common.observable.ConfigObservableValue
import com.seldezo.client.core.events.Event
import com.seldezo.client.core.events.AccountCodeEvent
import app.shared.history.HistoryEvent
import app.history.HistoryItem
import app.shared.wake.WakeListener
import app.shared.history.filter.flags.MessageFlag
import app.contacts.Channel
import com.seldezo.ui.notifications.NotificationController
import app.shared.prefs.PreferenceListener
import shared.common.app.BatteryUtils
import app.util.LogTags
import app.shared.wake.WakeEvent
import app.shared.wake.WakeOptions
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.ClientSession
import app.contacts.Contact
import com.seldezo.client.core.MessageStateListener
import com.seldezo.client.core.WakeTask
import com.seldezo.client.core.events.AccountRemovedEvent
import com.seldezo.client.core.events.TimedEvent
import com.seldezo.client.core.events.ContactsChangedEvent
import com.seldezo.client.core.events.EmergencyDismissedEvent
import com.seldezo.client.core.events.FlagEvent
import com.seldezo.client.core.events.ToastEvent
import com.seldezo.client.core.events.MessageEvent
import com.seldezo.client.core.events.ActionEvent
import com.seldezo.client.core.events.ActionType
import com.seldezo.client.core.events.SignedOutEvent
import com.seldezo.client.core.ProfilesRequest
import com.seldezo.platform.AppMode
import com.seldezo.core.AppRestriction
import com.seldezo.client.core.analytics.SignInContext
import com.seldezo.client.core.analytics.SignInMethod
import com.seldezo.client.core.analytics.SignInSource
import com.seldezo.core.timer.TimerListener
import com.seldezo.platform.AppServices
import com.seldezo.platform.AppShortcuts
import com.seldezo.platform.BuildFlavor
import com.seldezo.platform.BuildInfo
import com.seldezo.platform.EmergencyScreen
import com.seldezo.platform.LaunchHandler
import com.seldezo.platform.PermissionChecker
import com.seldezo.platform.PowerOffReceiver
import com.seldezo.platform.SystemTimers
import com.seldezo.platform.TextUtils
import com.seldezo.platform.input.InputSource
import com.seldezo.platform.plugins.PluginHost
import com.seldezo.platform.plugins.PluginRegistry
import com.seldezo.platform.threads.WorkerQueue
import com.seldezo.pttbuttons.HeadsetConnectionMonitor
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.sdk.ConnectionState
import com.seldezo.sdk.Transport
import com.seldezo.sdk.Activity
import com.seldezo.sdk.PermissionsActivity
import com.seldezo.ui.notifications.ForegroundNotification
import com.seldezo.ui.notifications.HistoryNotification
import com.seldezo.ui.notifications.ServiceNotification
import com.seldezo.ui.notifications.StatusNotification
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import net.beltator.R
import java.io.Serializable
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * The listener interfaces let the application, the client's message list, the timers, the wake
 * manager and the preferences call back into this one object. stayAwakeLock guards the stay-awake
 * timer id. stateLock guards pendingUpdate and the power receiver registration.
 */
@SuppressLint("Registered", "HandlerLeak")
class Svc : Service(), EventListener, MessageStateListener, TimerListener, WakeListener, PreferenceListener {

    /**
     * Chosen once, when the service object is constructed, from Build.BRAND and Build.MODEL. Two
     * specific brand and model combinations get dedicated LED helpers, and every other device gets
     * the notification-based controller. broadcastMessageState calls update() on it after each
     * message state broadcast.
     */
    private val deviceHelper: LedStateListener = when {
        Build.BRAND == "alps" && (Build.MODEL == "N58A" || Build.MODEL == "N50A") -> DeviceLedIntents(this)
        Build.BRAND == "Inrico" && Build.MODEL == "SOTEN_XL01A" -> LedNotifier(this)
        else -> NotificationLedController(this)
    }

    /**
     * Set from TextUtils.isStorageMounted only when the storage receiver is first registered; it
     * is a public JvmField, so it can also be written outside this class.
     */
    @JvmField
    var storageReady = false
    /**
     * Whether playback is currently paused for a phone call. beginCallAudio and endCallAudio flip
     * it, and concludeInstanceCreation seeds it only when isAutoAudioEnabled. The companion's
     * callState, by contrast, follows the raw telephony state whatever the setting.
     */
    private var inCall = false
    /**
     * True from onStartCommand until updateServiceState stops the service or onDestroy runs.
     * finishStartup and both warning checks require it.
     */
    private var started = false
    /**
     * True between onBind/onRebind and onUnbind; while set, updateServiceState does not stop the
     * service even when shouldRun is false.
     */
    private var bound = false
    /**
     * Makes the body of finishStartup run at most once per service lifetime; onDestroy resets it.
     */
    private var instanceConcluded = false
    /**
     * Guards concludeInstanceCreation so receivers, observers and monitors are set up only once.
     */
    private var instanceCreated = false
    /**
     * Read from the "disableAutoSignIn" extra of each start intent; when true, finishStartup skips
     * the automatic sign-in but still replays pending commands.
     */
    private var disableAutoSignIn = false
    /**
     * Once a battery warning is showing, this keeps it eligible even after
     * "batteryOptimizationShown" is stored; see updateBatteryWarning.
     */
    private var batteryWarningActive = false
    /**
     * Same role as batteryWarningActive, for the draw-over-other-apps warning and the
     * "drawOverlaysShown" setting.
     */
    private var overlayWarningActive = false
    @JvmField
    var pendingCommands: MutableList<Intent>? = null
    /**
     * Set by every STAY_AWAKE command. When the stay-awake timer fires while it is set,
     * onWakeTimeout only clears it instead of turning stay-awake off.
     */
    private var stayAwakeRequested = false
    private var showBluetoothNotifications = true
    /**
     * Created lazily on the first STAY_AWAKE command and reused for later timers; it forwards to
     * onWakeTimeout.
     */
    private var stayAwakeCallback: TimerListener? = null
    /**
     * The wake task currently scheduled with the wake manager, or null; created and cleared under
     * stateLock by refreshMediaMonitor and stopAudioMonitor.
     */
    private var pendingUpdate: WakeTask? = null
    /**
     * Set in concludeInstanceCreation when no "installDay" setting exists yet; it then triggers
     * storing "startTrackVoiceMessagesTime".
     */
    private var firstRun = false

    /**
     * These four observable values are kept so onDestroy can release them. Each one has an
     * observer bound to this service.
     */
    private var autoRunValue: ObservableValue<Boolean>? = null
    private var audioActiveValue: ObservableValue<Boolean>? = null
    private var openValue: ObservableValue<Boolean>? = null
    private var signedInValue: ObservableValue<Boolean>? = null

    /**
     * Holds a CompositeDisposable of two main-thread subscriptions, to update state and to contact
     * list changes, each of which refreshes the foreground notification; onDestroy disposes it.
     */
    private var mediaKeySubscription: Disposable? = null
    /**
     * Set only after startForeground succeeds in promoteToForeground, and cleared in
     * updateForeground(false).
     */
    private var isForeground = false
    /**
     * Created by updateForeground with id 4096, and dismissed and nulled when foreground mode
     * ends. promoteToForeground does nothing while it is null.
     */
    private var foregroundNotification: ForegroundNotification? = null
    /**
     * The update, battery and overlay status notifications use ids 4097, 4098 and 4099, so each
     * can be shown and cancelled separately. Each is nulled when cancelled so it is rebuilt on the
     * next show.
     */
    private var updateNotification: StatusNotification? = null
    private var batteryNotification: StatusNotification? = null
    private var overlayNotification: StatusNotification? = null
    private var phoneStateListener: PhoneStateListener? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * Each receiver field below is null while unregistered. Registration code checks for null so
     * it registers once, and onDestroy skips the fields that are still null.
     */
    private var connectivityReceiver: BroadcastReceiver? = null
    private var storageReceiver: BroadcastReceiver? = null
    private var ringerReceiver: BroadcastReceiver? = null
    private var commandReceiver: BroadcastReceiver? = null
    private var bluetoothReceiver: BluetoothReceiver? = null
    private var powerReceiver: BroadcastReceiver? = null
    private var phoneStateReceiver: BroadcastReceiver? = null
    private var powerOffReceiver: PowerOffReceiver? = null
    @JvmField
    var connectivityStartTime = 0L
    /**
     * elapsedRealtime of the last kind 1 or 4 timed event, whether or not that event refreshed the
     * notification; used by the one-second throttle in onEvent.
     */
    private var lastNotificationUpdate = 0L
    /**
     * Id of the pending throttled-refresh timer, or 0 when none is pending; onTimer acts only on a
     * matching id and then resets it to 0.
     */
    private var notificationUpdateToken = 0L

    /**
     * Holds the id of the stay-awake timer, -1 when none is pending, and also serves as the
     * monitor for reading and replacing that id.
     */
    private val stayAwakeLock = LongRef(-1L)
    private val stateLock = Any()
    /**
     * Returned from every onBind call.
     */
    private var binder: PttStub = ServiceBinder()

    /**
     * Called 9000 ms after a STAY_AWAKE command has scheduled the timer. If another STAY_AWAKE
     * arrived in the meantime, it only clears stayAwakeRequested. Otherwise it tells the client,
     * on its own post queue, to stop staying awake and cancels and forgets the timer id.
     */
    fun onWakeTimeout(id: Long) {
        if (stayAwakeRequested) {
            stayAwakeRequested = false
        } else {
            val client = AppServices.getClient()
            client?.post { client.setStayAwake(false) }
            releaseStayAwake()
        }
    }

    /**
     * Idempotent: it returns if a receiver is already registered. On power connect or disconnect
     * the receiver calls refreshMediaMonitor on the current static instance. If registration
     * throws, the field goes back to null so a later call can try again.
     */
    private fun registerPowerReceiver() {
        if (powerReceiver != null) return
        powerReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                getInstance()?.refreshMediaMonitor()
            }
        }
        try {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_POWER_CONNECTED)
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
            registerReceiver(powerReceiver, filter)
        } catch (e: Throwable) {
            AppServices.getLogger().error("Failed to configure power state receiver", e)
            powerReceiver = null
        }
    }

    /**
     * Does nothing when no receiver is registered, so stopAudioMonitor and onDestroy can both call
     * it.
     */
    private fun unregisterPowerReceiver() {
        val receiver = powerReceiver ?: return
        unregisterReceiver(receiver)
        powerReceiver = null
    }

    /**
     * Pushes the current account and contact list to dispatch only when the client is signed in
     * and allowed to show contacts; onEvent calls it for id 6 and when channels change.
     */
    private fun refreshAudioRoute() {
        val client = AppServices.getClient() ?: return
        if (client.isSignedIn() && client.canShowContacts()) {
            AppServices.getDispatch().update(client.getAccount(), client.getContactList())
        }
    }

    /** Location may be read now: the location trackers are restarted for the current requests. */
    fun onLocationGranted() {
        com.seldezo.platform.LocationTracker.getInstance().close()
    }

    /** The address book may be read now: an open contacts import starts over with it. */
    fun onContactsGranted() {
        AddressBookState.current()?.source?.reset()
    }

    /**
     * When overlay drawing is supported and granted, removes "drawOverlaysShown", so a later loss
     * of the permission can raise the warning again. It also re-runs an active overlay warning,
     * which then turns itself off because canDrawOverlays is now true.
     */
    fun checkOverlayPermission() {
        if (BuildInfo.supportsDrawOverlays() && PermissionChecker.canDrawOverlays(this)) {
            if (AppServices.getClient() != null) {
                AppServices.getSettings().remove("drawOverlaysShown")
            }
            if (overlayWarningActive) updateOverlayWarning()
        }
    }

    /**
     * Runs once, from onAppInitComplete or from onCreate if the application is already
     * initialized. It needs a client; without one it only logs and returns, leaving
     * instanceCreated false so a later call can retry.
     */
    private fun concludeInstanceCreation() {
        if (instanceCreated) return
        val client = AppServices.getClient()
        if (client == null) {
            AppServices.getLogger().warn("(SVC) Can't conclude instance creation")
            return
        }
        // Set before the lockout check, so a locked-out start does not run this setup on a later
        // call either.
        instanceCreated = true
        // When locked out, no receivers or observers are set up. finishStartup still clears
        // keepAlive if the service was started, and updateServiceState then finds shouldRun false,
        // because of the lockout, and stops the service unless it is bound.
        if ((PluginRegistry.getHost() as PluginHost).getRestrictions().value!!.contains(AppRestriction.lockedOut)) {
            AppServices.getLogger().warn("(SVC) Can't conclude instance creation: app locked out")
            finishStartup()
            updateServiceState()
            return
        }

        // Auto-run is wrapped in a ConfigObservableValue so the SET_AUTO_RUN command can check
        // isLocked before writing it.
        autoRunValue = ConfigObservableValue<Boolean>(AppServices.getSettings().getAutoRun()).also { it.addObserver(AutoRunObserver(this)) }
        audioActiveValue = AppServices.getAppState().getAudioActive().also { it.addObserver(AudioActiveObserver(this)) }
        openValue = AppServices.getAppState().getOpen().also { it.addObserver(OpenObserver(this)) }
        signedInValue = AppServices.getAppState().getSignedIn().also { it.addObserver(SignedInObserver(this)) }

        // Clears any earlier stay-awake request, so the first stay-awake timeout after startup
        // turns stay-awake off.
        stayAwakeRequested = false

        if (connectivityReceiver == null) {
            // Records when connectivity monitoring began. This is only done when no receiver
            // exists yet, so a second call cannot reset the time.
            connectivityStartTime = SystemClock.elapsedRealtime()
            connectivityReceiver = WakeReceiver(this)
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            try {
                registerReceiver(connectivityReceiver, filter)
            } catch (e: Throwable) {
                AppServices.getLogger().error("Failed to uninstall connection change receiver", e)
                connectivityReceiver = null
            }
        }

        // Seeds the companion callState from the current call state. inCall is only derived from
        // it when playback during calls is not allowed, which is when call handling pauses audio.
        callState = BuildInfo.getCallState()
        if (isAutoAudioEnabled()) {
            inCall = callState != TelephonyManager.CALL_STATE_IDLE
        }

        // Call-state changes reach CallStateListener. A failure to listen is logged, but
        // phoneStateListener keeps its value so onDestroy still tries to detach it.
        telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager?
        if (telephonyManager != null && phoneStateListener == null) {
            val listener = CallStateListener(this)
            phoneStateListener = listener
            try {
                telephonyManager?.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
            } catch (e: Throwable) {
                AppServices.getLogger().error("Failed to configure phone state listener", e)
            }
        }

        // Also listens for the phone-state broadcast through ServiceBroadcastReceiver; as with the
        // listener above, the field stays set if registration fails.
        if (phoneStateReceiver == null) {
            val receiver = ServiceBroadcastReceiver(this)
            phoneStateReceiver = receiver
            try {
                registerReceiver(receiver, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
            } catch (e: Throwable) {
                AppServices.getLogger().error("Failed to configure phone state receiver", e)
            }
        }

        if (storageReceiver == null) {
            // storageReady is sampled here once; SdCardReceiver handles the mount and unmount
            // broadcasts that follow.
            storageReady = TextUtils.isStorageMounted()
            storageReceiver = SdCardReceiver(this)
            val filter = IntentFilter(Intent.ACTION_MEDIA_MOUNTED)
            try {
                filter.addAction(Intent.ACTION_MEDIA_REMOVED)
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                filter.addAction(Intent.ACTION_MEDIA_EJECT)
                filter.addAction(Intent.ACTION_MEDIA_SHARED)
                filter.addAction(Intent.ACTION_UMS_CONNECTED)
                filter.addAction(Intent.ACTION_UMS_DISCONNECTED)
                // Media broadcasts carry a file data URI, and an Android intent filter with no
                // data scheme does not match intents that have data, so the file scheme is
                // required for any of these actions to arrive.
                filter.addDataScheme(ContentResolver.SCHEME_FILE)
                registerReceiver(storageReceiver, filter)
            } catch (e: Throwable) {
                AppServices.getLogger().error("Failed to configure SD storage receiver", e)
                storageReceiver = null
            }
        }

        // Audio may be absent; the headset monitor is added once here, and audio is started
        // further down after the client is marked running.
        val audio = Analytics.getAudio()
        audio?.addMonitor(HeadsetConnectionMonitor())

        // Only bond-state changes are registered here; what BluetoothReceiver does with them is in
        // that class.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = BluetoothReceiver()
            val filter = IntentFilter()
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            registerReceiver(bluetoothReceiver, filter)
        }

        // One receiver handles ringer mode, time zone and clock changes. The interruption-filter
        // action exists only from API 23, so it is added only there.
        if (ringerReceiver == null) {
            ringerReceiver = ServiceEventReceiver(this)
            val filter = IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION)
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
            filter.addAction(Intent.ACTION_TIME_CHANGED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)
            }
            registerReceiver(ringerReceiver, filter)
        }

        // Refreshes the foreground notification and re-evaluates the update notification now that
        // the client exists.
        refreshForegroundNotification()
        updateUpdateNotification()

        // Shutdown and both reboot-style actions go to PowerOffReceiver; the two string actions
        // are not constants in the Android SDK, so they are written out.
        if (powerOffReceiver == null) {
            val receiver = PowerOffReceiver()
            powerOffReceiver = receiver
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SHUTDOWN)
            filter.addAction("android.intent.action.REBOOT")
            filter.addAction("android.intent.action.QUICKBOOT_POWEROFF")
            registerReceiver(receiver, filter)
        }

        val settings = AppServices.getSettings()
        // An empty "installDay" marks the first run. The date is then stored in short US format so
        // the stored text does not depend on the device locale.
        val installDay = settings.getString("installDay")
        if (TextUtils.isEmpty(installDay)) {
            firstRun = true
            settings.setString("installDay", DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(Date()))
            AppServices.getLogger().info("(SVC) First run")
        } else {
            AppServices.getLogger().info("(SVC) Install date: $installDay")
        }

        // Only on the first run is the voice-message tracking start time stored. Event 49 later
        // measures the time to the first sent and first received message from it.
        if (firstRun) AppServices.getSettings().setLong("startTrackVoiceMessagesTime", LogTags.now())

        // The client is told the service runs before audio and the device monitor start, and an
        // invalid contact selection is reset without further action.
        client.setServiceStopped(false)
        client.onServiceStarted()
        if (!client.getSelection().isValid()) client.resetSelection(false)

        audio?.start()

        val deviceMonitor = AppServices.getDeviceMonitor()
        if (deviceMonitor != null) {
            deviceMonitor.setEnabled(true)
            deviceMonitor.start()
        }

        // Publishes the initial sticky app, audio, message and contact broadcasts so receivers
        // have state before the first event arrives.
        broadcastAppState()
        broadcastAudioState()
        broadcastMessageState()
        broadcastContactSelected()

        // Registers for message state and contact selection callbacks, which arrive in
        // onMessageStateChanged and onContactSelected; onDestroy removes the listener.
        client.getMessages().addListener(this)

        // finishStartup does nothing here if onStartCommand has not run yet; it then runs from
        // there instead.
        finishStartup()

        // Both streams are observed on the main thread because the subscribers touch the
        // foreground notification.
        mediaKeySubscription = CompositeDisposable(
            client.getUpdates().observeState().observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshForegroundNotification() },
            client.getContactList().getChanges().observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshForegroundNotification() })
        AppServices.getLogger().info("Start listening to background media keys on startup")

        // Background media-button listening starts here and is stopped in onDestroy.
        val mediaButtons = Analytics.getMediaButtons()
        mediaButtons?.start(InputSource.background())
    }

    /**
     * Called from onStartCommand and from concludeInstanceCreation; whichever call finds both a
     * client and started true does the work, once per lifetime. Clearing keepAlive hands the
     * keep-running decision back to shouldStayRunning.
     */
    private fun finishStartup() {
        val client = AppServices.getClient()
        if (!instanceConcluded && client != null && started) {
            keepAlive = false
            instanceConcluded = true

            // Auto sign-in is skipped entirely when the start intent asked for it, or when
            // handleLaunch reports true.
            if (!disableAutoSignIn) {
                var account: com.seldezo.client.accounts.AccountRecord? = client.getAccount()
                val appHasUpdate = (LaunchHandler.lazyInstance().value as LaunchHandler)
                    .handleLaunch(applicationContext, client)
                val pendingAccount = client.getPendingAccount()
                // A pending account is selected only when the UI has not been launched. It is
                // selected on the client's post queue, while the local account variable is
                // switched at once so the sign-in below uses it.
                if (!appHasUpdate && pendingAccount != null && !SeldezoBaseApplication.getInstance().isLaunched()) {
                    client.post { client.selectAccount(pendingAccount) }
                    account = pendingAccount
                }
                if (!appHasUpdate) {
                    val current = AppServices.getClient()
                    if (current != null) {
                        val launchState = AppServices.getLaunchState()
                        // Signs in only when there is a launch state with no pending action and
                        // the client can show contacts and is not blocked. In any other case the
                        // run state is re-evaluated instead, which may stop the service.
                        if (launchState != null && launchState.getPendingAction() == null &&
                            current.canShowContacts() && !current.isSignInBlocked()
                        ) {
                            current.signInAccount(account, SignInReason.Startup, null)
                        } else {
                            updateServiceState()
                        }
                    }
                }
            }

            // Commands queued before this point are replayed now that startup is complete.
            val commands = pendingCommands
            if (commands != null) {
                for (command in commands) handleCommand(command)
                pendingCommands = null
            }
        }
    }

    /**
     * The warning is active only while the service is started and needed and the app is not exempt
     * from battery optimization. It also needs the warning to be already active or never
     * dismissed. Example: if the user dismisses it with the flag stored, a later call with the
     * warning inactive keeps it off. A call while it is still showing keeps it on until the
     * exemption is granted.
     */
    private fun updateBatteryWarning() {
        if (!BuildInfo.supportsBatteryOptimization()) return
        if (AppServices.getClient() == null) return

        val settings = AppServices.getSettings()
        batteryWarningActive = started && shouldRun() && !BatteryUtils.isIgnoringOptimizations(this) &&
                (batteryWarningActive || !settings.getBoolean("batteryOptimizationShown"))
        if (!batteryWarningActive) {
            // Passing false cancels any visible notification without storing
            // "batteryOptimizationShown".
            setBatteryWarningDismissed(false)
            return
        }

        // The notification and its intent are built once; later calls only refresh the text and
        // show it again.
        if (batteryNotification == null) {
            val notification = StatusNotification.create(this, 4098, "status")
            batteryNotification = notification
            notification.setIcon(R.drawable.ic_warning)
            notification.setOngoing(false)
            notification.setAutoCancel(false)
            val intent = Intent("android.intent.action.MAIN", null)
            intent.setClassName(SeldezoBaseApplication.getInstance().packageName, ProxyActivity::class.java.name)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("com.seldezo.fromBatteryOptimizations", true)
            intent.putExtra(Analytics.getNotificationIntents().getExtraName(), true)
            // A fresh request code from nextRequestCode keeps this PendingIntent from being
            // matched to the other warnings' PendingIntents.
            batteryNotification?.setContentIntent(PendingIntent.getActivity(this,
                Analytics.getNotificationIntents().nextRequestCode(), intent, 0))
        }
        val strings = AppServices.getStrings()
        val text = strings.get("battery_optmization_warning_text")
        val subText = strings.get("battery_optmization_warning_info")
        val notification = batteryNotification ?: return
        notification.setTitle(text)
        notification.setText(subText)
        notification.setAlert(true)
        notification.show()
    }

    /**
     * Same pattern as the battery warning. The overlay warning also needs dispatch enabled, the
     * overlay permission missing and an emergency contact set, so it disappears when any of these
     * changes.
     */
    private fun updateOverlayWarning() {
        if (!BuildInfo.supportsDrawOverlays()) return
        val client = AppServices.getClient()
        val settings = AppServices.getSettings()
        if (client == null) return
        overlayWarningActive = started && shouldRun() &&
                AppServices.getDispatch().isEnabled() && !PermissionChecker.canDrawOverlays(this) &&
                client.getEmergency().currentContact != null &&
                (overlayWarningActive || !settings.getBoolean("drawOverlaysShown"))
        if (!overlayWarningActive) {
            setOverlayWarningDismissed(false)
            return
        }

        if (overlayNotification == null) {
            val notification = StatusNotification.create(this, 4099, "status")
            overlayNotification = notification
            notification.setIcon(R.drawable.ic_warning)
            notification.setOngoing(false)
            notification.setAutoCancel(false)
            val intent = Intent("android.intent.action.MAIN", null)
            intent.setClassName(SeldezoBaseApplication.getInstance().packageName, ProxyActivity::class.java.name)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("com.seldezo.fromDrawOverlays", true)
            intent.putExtra(Analytics.getNotificationIntents().getExtraName(), true)
            overlayNotification?.setContentIntent(PendingIntent.getActivity(this,
                Analytics.getNotificationIntents().nextRequestCode(), intent, 0))
        }
        val strings = AppServices.getStrings()
        val text = strings.get("draw_overlays_for_emergency_warning_text")
        val subText = strings.get("draw_overlays_for_emergency_warning_info")
        val notification = overlayNotification ?: return
        notification.setTitle(text)
        notification.setText(subText)
        notification.setAlert(true)
        notification.show()
    }

    private fun refreshForegroundNotification() {
        foregroundNotification?.update()
    }

    /**
     * Example: shouldRun false and nothing bound stops the service, clears the warnings and resets
     * signInCompleted. shouldRun false but still bound keeps the service, staying in the
     * foreground only if it was started. stopSelf is called even when started is already false.
     */
    fun updateServiceState() {
        val run = shouldRun()
        if (!run && !bound) {
            if (started) {
                AppServices.getLogger().info("(SVC) Stopping because no longer needed")
                started = false
            }
            stopSelf()
            updateUpdateNotification()
            updateBatteryWarning()
            updateOverlayWarning()
            signInCompleted = false
            return
        }
        // Foreground mode follows "needed or started", so a started service stays in the
        // foreground while bound.
        updateForeground(run || started)
    }

    /**
     * Shows a notification only when an update is available and either update notifications are
     * enabled or the app is active; otherwise any existing one is cancelled and forgotten.
     */
    private fun updateUpdateNotification() {
        val client = AppServices.getClient() ?: return

        val update = if (client.isUpdateNotificationsEnabled() || AppServices.getAppState().isActive()) {
            client.getUpdates().getAvailableUpdate()
        } else {
            null
        }
        if (update != null) {
            if (updateNotification == null) {
                val notification = StatusNotification.create(this, 4097, "status")
                updateNotification = notification
                notification.setIcon(R.drawable.ic_update)
                notification.setOngoing(false)
                notification.setAutoCancel(false)
                val intent = Intent("android.intent.action.MAIN", null)
                intent.setClassName(SeldezoBaseApplication.getInstance().packageName, ProxyActivity::class.java.name)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("com.seldezo.fromUpdate", true)
                // Request code 0 with FLAG_UPDATE_CURRENT makes a rebuilt notification reuse and
                // update the same PendingIntent.
                updateNotification?.setContentIntent(PendingIntent.getActivity(this,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                updateNotification?.setWhen(System.currentTimeMillis())
            }
            val strings = AppServices.getStrings()
            // The title is the default name from NotificationStateProvider, and it is also passed
            // to formatUpdateTitle together with the update's version.
            val title = NotificationStateProvider(this).getDefaultName()
            val text = strings.formatUpdateTitle(title, update.getVersion())

            updateNotification?.setTitle(title)
            updateNotification?.setTicker(text)
            updateNotification?.setText(text)
            updateNotification?.show()
        } else {
            val notification = updateNotification
            if (notification != null) {
                notification.cancel()
                updateNotification = null
            }
        }
    }

    /**
     * Called on create, on start and from updateForeground. It has no effect until a foreground
     * notification exists; if startForeground throws, the error is logged and isForeground stays
     * false.
     */
    private fun promoteToForeground() {
        val notification = foregroundNotification ?: return
        val built = notification.build()
        try {
            startForeground(notification.getId(), built)
            isForeground = true
        } catch (t: Throwable) {
            AppServices.getLogger().error("(SVC) Failed to make service foreground", t)
        }
    }

    /**
     * Shows the audio icon only while the service is created, a client exists and the notification
     * supports the icon; then it mirrors the app state's audioActive value.
     */
    private fun isForegroundEligible(): Boolean {
        if (serviceCreated) {
            val notification = foregroundNotification
            if (notification != null && notification.isAudioIconSupported() && AppServices.getClient() != null) {
                return AppServices.getAppState().getAudioActive().value as Boolean
            }
        }
        return false
    }

    /**
     * Audio is resumed on every call, but the in-call flag, the application state and the client
     * task change only if playback was paused for a call.
     */
    private fun endCallAudio() {
        val audio = Analytics.getAudio()
        audio?.resumeAfterCall()
        if (!inCall) return
        inCall = false
        SeldezoBaseApplication.getInstance().setInCall(false)
        val client = AppServices.getClient() ?: return
        (SystemTimers.getInstance().getAudioQueue() as WorkerQueue).post(CallEndedTask(client))
    }

    /**
     * Mirror of endCallAudio: audio is paused on every call, and the state change and
     * CallStartedTask happen only on the transition into a call.
     */
    private fun beginCallAudio() {
        val audio = Analytics.getAudio()
        audio?.pauseForCall()
        if (inCall) return
        inCall = true
        SeldezoBaseApplication.getInstance().setInCall(true)
        val client = AppServices.getClient() ?: return
        (SystemTimers.getInstance().getAudioQueue() as WorkerQueue).post(CallStartedTask(client))
    }

    /**
     * True when playback during phone calls is not allowed, which is when call state changes pause
     * and resume audio.
     */
    private fun isAutoAudioEnabled(): Boolean {
        return !(AppServices.getSettings().allowMessagesPlaybackDuringPhoneCall().value as Boolean)
    }

    /**
     * Routes client events by their numeric id. Without a client nothing happens, and unknown ids
     * fall through to the empty else branch.
     */
    override fun onEvent(event: lib.core.events.AppEvent) {
        val client = AppServices.getClient() ?: return
        when (event.getId()) {
            0 -> {
                refreshForegroundNotification()
                broadcastAppState()
                SeldezoBaseApplication.getInstance().refreshState()
            }
            1 -> {
                // The ringer state is pushed to the client only when the account does not lock it;
                // widgets and shortcuts are rebuilt, and the sign-in follow-up checks run in
                // order.
                if (!(client.getAccounts().getRingerLocked().value as Boolean)) {
                    updateRingerMode()
                }
                WidgetStateStore.get(this).updateAll(this)
                AppShortcuts.get(this).update(this)
                refreshForegroundNotification()
                client.post { ClientSession.onSignedIn(client) }
                signInCompleted = true
                checkBackgroundRestriction()
                broadcastAppState()
                SeldezoBaseApplication.getInstance().refreshState()
                checkBatteryOptimization()
                checkOverlayPermission()
                updateOverlayWarning()
                refreshMediaMonitor()
            }
            2 -> {
                val state = (event as AccountCodeEvent).getCode()
                // Any of these five account codes turns off auto sign-in before signing out, so
                // the client does not sign straight back in.
                if (state == 2 || state == 1 || state == 32 || state == 33 || state == 42) {
                    client.setAutoSignIn(false)
                    client.signOut()
                }
                refreshForegroundNotification()
                broadcastAppState()
                SeldezoBaseApplication.getInstance().refreshState()
            }
            6 -> {
                WidgetStateStore.get(this).updateState(this)
                refreshMediaMonitor()
                refreshAudioRoute()
            }
            7 -> {
                val change = event as ContactsChangedEvent
                WidgetStateStore.get(this).updateState(this)
                if (!client.isSigningOut() && !client.isExiting()) {
                    WidgetStateStore.get(this).onContactsChanged(this, change)
                }
                refreshForegroundNotification()
                if (change.affects(client.getSelection().getContact())) broadcastContactSelected()
                if (change.channelsChanged()) refreshAudioRoute()
            }
            61, 62 -> refreshForegroundNotification()
            68 -> {
                val flags = event.getSubType()
                // The subtype is a bit set. Bit 8 refreshes the update notification, and only bit
                // 1 or bit 4 refreshes the foreground notification. Example: flags 8 updates only
                // the update notification, and flags 9 updates both.
                if ((flags and 8) != 0) updateUpdateNotification()
                if ((flags and 1) == 0 && (flags and 4) == 0) return
                refreshForegroundNotification()
            }
            69 -> {
                if (!client.isSigningOut()) WidgetStateStore.get(this).onChannelsChanged(this)
                refreshForegroundNotification()
            }
            71 -> {
                val contact = event.getPayload() as app.contacts.ContactItem?
                if (contact != null) {
                    SeldezoBaseApplication.getInstance().onContactRemoved(contact.getName(), contact is Channel)
                }
            }
            72 -> {
                refreshForegroundNotification()
                broadcastAppState()
                SeldezoBaseApplication.getInstance().refreshState()
            }
            114 -> broadcastAppState()
            115 -> {
                // Re-applied when the call playback setting changes. If playback is now allowed
                // during a paused call, audio resumes. If it is not allowed while a call is active
                // and audio is not yet paused, audio is paused.
                val ignoreCalls = AppServices.getSettings().allowMessagesPlaybackDuringPhoneCall().value as Boolean
                if (ignoreCalls && inCall) {
                    endCallAudio()
                    return
                }
                if (!ignoreCalls && isInCall() && !inCall) beginCallAudio()
            }
            51, 120, 147, 148 -> {
                // All four ids carry a HistoryEvent and lead to the same message notification.
                val historyEvent = event as HistoryEvent
                showMessageNotification(historyEvent.getItem(), historyEvent.getContactId())
            }
            155 -> {
                // The dismissing user's formatted name replaces "%user%" and is styled as a link,
                // with white or black text depending on the dark theme setting.
                val user = NameFormatter.format((event as EmergencyDismissedEvent).getUser())
                val dark = AppServices.theme.getDarkTheme().value as Boolean
                showToast(ListViewHelper.highlight(AppServices.getStrings().get("emergency_dismissed_receiver"),
                    "%user%", user,
                    if (dark) R.style.TextStyle_White_Link else R.style.TextStyle_Black_Link), null)
            }
            156 -> EmergencyScreen.show(this, (event as com.seldezo.client.core.events.ButtonEvent).buttonType)
            21 -> {
                refreshForegroundNotification()
                broadcastAppState()
                SeldezoBaseApplication.getInstance().refreshState()
            }
            22 -> {
                refreshForegroundNotification()
                broadcastAppState()
                val signedOut = event as SignedOutEvent
                // Notifications for the account are cleared only on a real sign-out, not on a
                // re-login.
                if (!signedOut.isRelogin()) {
                    clearAccountNotifications(signedOut.getAccount().getDeviceUniqueIdentifier())
                }
                AppShortcuts.reset()
                WidgetStateStore.get(this).updateAll(this)
                SeldezoBaseApplication.getInstance().refreshState()
                stopAudioMonitor(false)
            }
            23 -> {
                refreshForegroundNotification()
                broadcastAppState()
                clearAccountNotifications((event as AccountRemovedEvent).getAccount().getDeviceUniqueIdentifier())
                AppShortcuts.reset()
                SeldezoBaseApplication.getInstance().refreshState()
                stopAudioMonitor(false)
            }
            24 -> {
                WidgetStateStore.get(this).updateAll(this)
                refreshForegroundNotification()
                broadcastAppState()
            }
            25 -> refreshForegroundNotification()
            28 -> {
                // Kind 8 only refreshes the update notification, and kinds other than 1 and 4 are
                // ignored.
                val kind = (event as TimedEvent).getKind()
                if (kind == 8) {
                    updateUpdateNotification()
                    return
                }
                if (kind != 1 && kind != 4) return
                // Foreground notification refreshes are throttled to one per second
                val now = SystemClock.elapsedRealtime()
                // Example: if the last event was at 0 and one arrives at 400, a one-second timer
                // is scheduled. An event at 600 does nothing because the token is set. When the
                // timer fires, onTimer clears the token and refreshes. lastNotificationUpdate
                // moves to the newest event each time.
                if (now >= lastNotificationUpdate + 1000L && notificationUpdateToken == 0L) {
                    refreshForegroundNotification()
                } else if (notificationUpdateToken == 0L) {
                    notificationUpdateToken = SystemTimers.getInstance()
                        .schedule(1000L, 0L, this, "notification update")
                }
                lastNotificationUpdate = now
            }
            35, 92, 106 -> broadcastAppState()
            43, 55, 87, 126 -> refreshForegroundNotification()
            45 -> {
                val error = event as ToastEvent
                val code = error.getKind()
                // Kind 100 shows the event's secondary text unchanged; every other kind is
                // formatted from the code, contact, payload text, secondary text and time.
                showToast(if (code == 100) error.getSecondaryText() else AppServices.getStrings()
                    .formatRequest(code, error.getContact(), error.getPayloadText(), error.getSecondaryText(),
                        error.getTime()), null)
            }
            49 -> {
                val stats = event as ActionEvent
                val action = stats.action
                if (action == ActionType.ACTION_MESSAGE_OUT) {
                    // Outgoing messages shorter than 3000 in the event's time field are not
                    // counted.
                    if (stats.time < 3000L) return
                    val sentTime = AppServices.getSettings().getLong("timeBeforeFirstSentMessage")
                    // Records, once, the seconds between the tracking start and the first message.
                    // Example: a difference of 60000 from LogTags.now stores 60. A zero start time
                    // or an already stored value leaves the setting alone.
                    if (AppServices.getSettings().contains("startTrackVoiceMessagesTime") && sentTime == 0L) {
                        val settings = AppServices.getSettings()
                        val startTime = settings.getLong("startTrackVoiceMessagesTime")
                        if (startTime == 0L) return
                        settings.setLong("timeBeforeFirstSentMessage", (LogTags.now() - startTime) / 1000L)
                    }
                    return
                }
                if (action == ActionType.ACTION_MESSAGE_IN) {
                    val receivedTime = AppServices.getSettings().getLong("timeBeforeFirstReceivedMessage")
                    if (AppServices.getSettings().contains("startTrackVoiceMessagesTime") && receivedTime == 0L) {
                        val settings = AppServices.getSettings()
                        val startTime = settings.getLong("startTrackVoiceMessagesTime")
                        if (startTime == 0L) return
                        settings.setLong("timeBeforeFirstReceivedMessage", (LogTags.now() - startTime) / 1000L)
                    }
                }
            }
            82 -> {
                broadcastMessageState()
                // The subtype is sent as LATEST_PERMISSION_ERROR on a package-prefixed broadcast,
                // and a failure to send is ignored.
                val permissionError = event.getSubType()
                val intent = Intent(SeldezoBaseApplication.getInstance().packageName + ".PERMISSION_ERRORS")
                intent.putExtra("LATEST_PERMISSION_ERROR", permissionError)
                try {
                    sendBroadcast(intent)
                } catch (t: Throwable) {
                }
                val source = event.getPayload()
                // Only when the action came from the notification is the microphone permission
                // dialog opened; system dialogs are then closed so the activity is visible.
                if (source != null && source as ButtonSource == ButtonSource.Notification) {
                    val permissionsIntent = Intent(this, PermissionsActivity::class.java)
                    permissionsIntent.putExtra("PERMISSION_DIALOG", true)
                    permissionsIntent.putExtra("PERMISSION_MICROPHONE", true)
                    permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(permissionsIntent)
                    } catch (t: Throwable) {
                    }
                    sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                }
            }
            100 -> {
                SeldezoBaseApplication.getInstance().refreshState()
                refreshForegroundNotification()
            }
            118 -> {
                updateOverlayWarning()
                val current = AppServices.getClient() ?: return
                val outgoing = current.getMessages().getOutgoing() ?: return
                val channel = outgoing.getContact() ?: return
                // The outgoing message is ended when its contact has type 0 and is offline, or has
                // type 7 and dispatch no longer finds that channel; other types are left alone.
                val ordinal = channel.getType()
                if (ordinal != 0) {
                    if (ordinal != 7 || AppServices.getDispatch().findChannel(channel.getId()) != null) return
                    current.endMessage()
                    return
                }
                if (channel.isOffline()) current.endMessage()
            }
            129 -> refreshMediaMonitor()
            143 -> updateServiceState()
            150 -> {
                val message = (event as MessageEvent).messageInContext
                // Only messages with flag 3 produce a notification here; message.message is
                // assumed to be non-null for them.
                if (!message.hasFlag(3)) return
                showMessageNotification(message.message!!, message.getUser().getName())
            }
            152 -> {
                if (!(event as FlagEvent).enabled && client.isSignedIn()) { // the emergency ended
                    showToast(AppServices.getStrings().get("emergency_dismissed_sender"), null)
                }
            }
            109 -> broadcastAudioState()
            110 -> SeldezoBaseApplication.getInstance().onScreenOn()
            111 -> SeldezoBaseApplication.getInstance().onScreenOff()
            else -> {
            }
        }
    }

    /**
     * Skips items whose filter flags include SKIP_NOTIFICATION; otherwise the notification is
     * keyed by the item's contact id, while HistoryNotification also receives the event's contact
     * id.
     */
    private fun showMessageNotification(item: HistoryItem, contactId: String) {
        val filters = AppServices.getMessageFilters()
        if (filters != null && filters.getFlags(item).contains(MessageFlag.SKIP_NOTIFICATION)) return
        val notifications = AppServices.getNotifications()
        notifications?.showNotification(HistoryNotification(item, AppServices.getStrings(), contactId), item.getContactId())
    }

    @TargetApi(23)
    fun updateRingerMode() {
        val client = AppServices.getClient() ?: return
        // Silent unless the ringer can be read and is not silent. Example: when the ringer cannot
        // be read, silent is true and the log says Off.
        val silent = !(BuildInfo.canReadRinger() && !BuildInfo.isRingerSilent())
        client.post { client.setRingerSilent(silent) }
        AppServices.getLogger().info("(RINGER) " + (if (silent) "Off" else "On"))
    }

    fun updateForegroundNotificationState() {
        val notification = foregroundNotification
        if (notification != null) {
            // Re-evaluates whether the audio icon should show before redrawing, so changes in
            // audio activity reach the notification.
            notification.setShowAudioIcon(isForegroundEligible())
            foregroundNotification?.update()
        }
    }

    /**
     * Runs one COMMAND intent. It needs a client and a COMMAND extra, and unknown commands are
     * ignored. Some actions go through client.post, while others are called directly.
     */
    fun handleCommand(intent: Intent) {
        val client = AppServices.getClient() ?: return
        val command = intent.getStringExtra("COMMAND") ?: return
        when (command) {
            "UNMUTE", "MUTE" -> {
                val contactName = intent.getStringExtra("CONTACT_NAME")
                // A CONTACT_TYPE of 1 looks the name up as a channel, and any other value looks it
                // up as a user; an unknown name changes nothing.
                val contactType = intent.getIntExtra("CONTACT_TYPE", 0)
                val list = client.getContactList()
                val contact = if (contactType != 1) list.findUser(contactName) else list.findChannel(contactName)
                if (contact != null) {
                    val mute = command == "MUTE"
                    client.post { client.setMuted(contact, mute) }
                }
            }
            "SET_EID" -> {
                // A missing EID extra becomes the result of TextUtils.orEmpty rather than null.
                val eid = TextUtils.orEmpty(intent.getStringExtra("EID"))
                client.post { client.setExternalId(eid) }
            }
            "BEGIN_MESSAGE" -> {
                AppServices.getLogger().info("(SVC) Message begin (sdk)")
                client.beginMessage(ButtonSource.Sdk, null, null, null)
            }
            "SIGN_IN" -> client.signInWithCredentials(intent.getStringExtra("N"),
                intent.getStringExtra("U"),
                intent.getStringExtra("P"),
                intent.getBooleanExtra("TMP", false),
                true,
                false, null, null, null,
                SignInContext(SignInMethod.SDK, SignInSource.OTHER))
            "REPLAY_MESSAGE" -> client.replayLastMessage()
            "END_MESSAGE" -> {
                AppServices.getLogger().info("(SVC) Message end (sdk)")
                client.endMessage()
            }
            "LOCK" -> client.lock(intent.getStringExtra("APP"), intent.getStringExtra("PACKAGE"))
            "SET_AUDIO" -> {
                val mode = intent.getStringExtra("MODE") ?: return
                val audio = Analytics.getAudio() ?: return
                // The mode strings match those written by broadcastAudioState. "WA2" selects
                // wearable 2, "WAx" falls back to 0, "BT" selects Bluetooth, "EP" turns the
                // speaker off, and any other value turns it on.
                if (mode.startsWith("WA")) {
                    var wearable = 0
                    try {
                        wearable = Integer.parseInt(mode.substring(2))
                    } catch (ignored: NumberFormatException) {
                    }
                    audio.selectWearable(wearable)
                    return
                }
                if (mode == "BT") {
                    audio.selectBluetooth(true)
                    return
                }
                audio.selectSpeaker(mode != "EP")
            }
            "SET_AUTO_CHANNELS" -> client.setAutoChannels(intent.getBooleanExtra("STATE_AUTO_CHANNELS", false))
            "DISCONNECT" -> client.disconnect(
                client.getContactList().findChannel(intent.getStringExtra("CONTACT_NAME")), false)
            "SIGN_OUT" -> {
                // Auto sign-in is turned off before signing out, and the credentials are cleared
                // as well.
                client.setAutoSignIn(false)
                client.signOut()
                client.clearCredentials()
                SeldezoBaseApplication.getInstance().refreshState()
            }
            "STAY_AWAKE" -> {
                // The flag is set before the timer check, so a request arriving while a timer is
                // pending makes the next timeout keep stay-awake on.
                stayAwakeRequested = true
                val current = AppServices.getClient() ?: return
                current.post { current.setStayAwake(true) }
                synchronized(stayAwakeLock) {
                    // A new 9000 ms one-shot timer is scheduled only when no timer id is held,
                    // since the holder is -1 after releaseStayAwake.
                    if (stayAwakeLock.get() < 1L) {
                        val timers = SystemTimers.getInstance()
                        if (stayAwakeCallback == null) {
                            stayAwakeCallback = object : TimerListener {
                                override fun onTimer(id: Long) {
                                    onWakeTimeout(id)
                                }
                            }
                        }
                        stayAwakeLock.set(timers.runOnce(9000L, stayAwakeCallback, "stay awake"))
                    }
                }
            }
            "SET_AUTO_RUN" -> {
                val value = autoRunValue
                // Ignored while auto-run has no value yet or the setting is locked.
                if (value != null && !value.isLocked()) {
                    value.setValue(intent.getBooleanExtra("STATE_AUTO_RUN", false))
                }
            }
            "CONNECT" -> client.connect(intent.getStringExtra("CONTACT_NAME"), false)
            "SET_SHOW_BT_ACCESSORIES_NOTIFICATIONS" -> {
                // Only consulted by broadcastBluetoothAccessoryState in custom builds; onCreate,
                // onUnbind and onDestroy reset it to true.
                showBluetoothNotifications = intent.getBooleanExtra("VALUE", true)
            }
            "SET_STATUS" -> {
                // Busy maps to status 3 and anything else to 2; solo is only passed as true when
                // not busy. The status message is applied independently when its extra is present.
                if (intent.hasExtra("STATE_BUSY")) {
                    val busy = intent.getBooleanExtra("STATE_BUSY", false)
                    val solo = intent.getBooleanExtra("STATE_SOLO", false)
                    client.setStatus(if (busy) 3 else 2, !busy && solo)
                }
                if (intent.hasExtra("STATE_STATUS_MESSAGE")) {
                    client.setStatusMessage(intent.getStringExtra("STATE_STATUS_MESSAGE"))
                }
            }
            "SELECT_CONTACT" -> {
                val contactName = intent.getStringExtra("CONTACT_NAME")
                // A non-empty name selects that contact if it is found, and otherwise leaves the
                // selection unchanged; an empty or missing name clears the selection.
                if (!TextUtils.isEmpty(contactName)) {
                    val contactType = intent.getIntExtra("CONTACT_TYPE", 0)
                    val list = client.getContactList()
                    val contact = if (contactType != 1) list.findUser(contactName) else list.findChannel(contactName)
                    if (contact != null) client.selectContact(contact, null, null)
                    return
                }
                client.selectContact(null, null, null)
            }
            "CANCEL" -> if (client.isSigningIn()) client.cancelSignIn() else client.cancel()
            else -> {
            }
        }
    }

    /**
     * Entering foreground mode builds the ServiceNotification if needed, with its audio icon
     * state, and promotes the service. Leaving it calls stopForeground(true) and dismisses the
     * notification, so it is rebuilt on the next entry.
     */
    private fun updateForeground(enable: Boolean) {
        if (enable && !isForeground) {
            if (foregroundNotification == null) {
                val content = NotificationStateProvider(this)
                val notification = ServiceNotification(content, 4096, "status")
                foregroundNotification = notification
                notification.setShowAudioIcon(isForegroundEligible())
            }
            AppServices.getLogger().info("(SVC) Foreground mode is on")
            promoteToForeground()
        } else if (!enable && isForeground) {
            AppServices.getLogger().info("(SVC) Foreground mode is off")
            isForeground = false
            try {
                stopForeground(true)
            } catch (t: Throwable) {
                AppServices.getLogger().error("(SVC) Failed to exit the foreground mode", t)
            }
            val notification = foregroundNotification
            if (notification != null) {
                notification.dismiss()
                foregroundNotification = null
            }
        }
    }

    /**
     * Both startActivity overrides come here. On success the next transition is marked to be
     * ignored; on failure the error is logged, a generic error toast is shown and false is
     * returned.
     */
    private fun tryStartActivity(intent: Intent, options: Bundle?): Boolean {
        try {
            super.startActivity(intent, options)
            ActivityTracker.getInstance().ignoreNextTransition()
            return true
        } catch (t: Throwable) {
            AppServices.getLogger().error("(SVC) Failed to start an activity [$intent]", t)
            showToast(AppServices.getStrings().get("error_unknown"), null)
            return false
        }
    }

    private fun clearAccountNotifications(accountId: String?) {
        val client = AppServices.getClient() ?: return
        val notifications = AppServices.getNotifications() ?: return
        // An empty account id falls back to the current account's deviceId, or to an empty string
        // when that is null.
        notifications.showMessage(if (TextUtils.isEmpty(accountId)) client.getAccount().deviceId ?: "" else accountId!!)
    }

    /**
     * Publishes the client state as a sticky package-prefixed APP_STATE broadcast, so late
     * registrants receive the latest copy; the widgets are updated afterwards.
     */
    @SuppressLint("MissingPermission")
    private fun broadcastAppState() {
        val client = AppServices.getClient() ?: return

        val intent = Intent(SeldezoBaseApplication.getInstance().packageName + ".APP_STATE")
        val network = client.getNetwork()
        intent.putExtra("STATE_CUSTOM_BUILD", BuildFlavor.isCustom() && network.isCustom())
        intent.putExtra("STATE_SIGNED_IN", client.isSignedIn())
        intent.putExtra("STATE_SIGNING_IN", client.isSigningIn())
        intent.putExtra("STATE_SIGNING_OUT", client.isSigningOut())
        // Without an available network, neither the reconnect timer nor STATE_SHOW_CONTACTS is put
        // into the intent, so receivers find them absent.
        if (network.isAvailable()) {
            if (client.isReconnecting()) {
                intent.putExtra("STATE_RECONNECT_TIMER", client.getReconnectTimer())
            }
            intent.putExtra("STATE_SHOW_CONTACTS", client.canShowContacts())
        }
        val ownStatus = client.getStatus()
        intent.putExtra("STATE_BUSY", ownStatus == 3)
        intent.putExtra("STATE_SOLO", ownStatus != 3 && client.isSolo())
        intent.putExtra("STATE_STATUS_MESSAGE", client.getStatusMessage())

        val configuringUrl = client.getConfiguringUrl()
        // While a configuring URL exists, STATE_NETWORK is an empty string and STATE_NETWORK_URL
        // is that URL; otherwise the name comes from the network URL in custom builds, or from the
        // account's networkUrl.
        intent.putExtra("STATE_CONFIGURING", configuringUrl != null)
        intent.putExtra("STATE_NETWORK",
            if (configuringUrl != null) "" else
                if (BuildFlavor.isCustom())
                    NetworkNames.fromUrl(client.getNetwork().getUrl())
                else
                    client.getAccount().networkUrl)
        intent.putExtra("STATE_NETWORK_URL", configuringUrl ?: client.getNetwork().getUrl())

        intent.putExtra("STATE_USERNAME", client.getUsername())
        intent.putExtra("STATE_CANCELLING_SIGNIN", client.isCancellingSignIn())
        intent.putExtra("STATE_LOCKED", client.isLocked())

        val settings = AppServices.getSettings()
        intent.putExtra("STATE_AUTO_RUN", settings.getAutoRun().value as Serializable?)
        intent.putExtra("STATE_AUTO_CHANNELS", settings.getAutoChannels().value as Serializable?)

        // Client error codes are mapped to the error codes of the SDK
        val code = client.getLastError().getCode()
        // Examples: code -3 becomes 0, code 0 becomes 6, code 9 becomes 7, code 8 also becomes 6,
        // and any code not listed, such as 99, becomes 1.
        val error = when {
            code < 0 -> 0
            code == 0 -> 6
            code == 1 || code == 2 -> 2
            code == 39 -> 14
            code == 42 -> 15
            code == 7 || code == 8 || code == 16 -> 6
            code == 9 || code == 10 -> 7
            code == 11 -> 8
            code == 12 -> 9
            code == 17 -> 10
            code == 18 || code == 19 -> 12
            code == 20 -> 3
            code == 21 -> 4
            code == 33 -> 13
            code == 34 -> 11
            code == 35 -> 5
            else -> 1
        }
        intent.putExtra("STATE_LAST_ERROR", error)
        intent.putExtra("EID", client.getExternalId())
        intent.putExtra("STATE_LAST_MESSAGE_REPLAY_AVAILABLE", client.getMessages().isReplayAvailable())
        try {
            // A failure to send is swallowed, so the widget update below still runs.
            sendStickyBroadcast(intent)
        } catch (t: Throwable) {
        }
        WidgetStateStore.get(this).updateState(this)
    }

    @SuppressLint("MissingPermission")
    private fun broadcastAudioState() {
        val intent = Intent(SeldezoBaseApplication.getInstance().packageName + ".AUDIO_STATE")
        val audio = Analytics.getAudio()
        // The mode follows the audio mode's ordinal. Example: ordinal 2 with wearable index 1
        // gives "WA1"; ordinal 3 or higher gives "SP", and so does missing audio. SP is always
        // reported as available.
        val mode: String = if (audio != null) {
            when (audio.getMode().ordinal) {
                0 -> "BT"
                1 -> "EP"
                2 -> "WA" + audio.getWearableIndex()
                else -> "SP"
            }
        } else {
            "SP"
        }

        intent.putExtra("SP", true)
        intent.putExtra("EP", BuildInfo.hasEarpiece())
        intent.putExtra("BT", audio != null && audio.isBluetoothAvailable())
        intent.putExtra("WA", audio?.getWearableCount() ?: 0)
        intent.putExtra("MODE", mode)
        intent.putExtra("CHANGING", audio != null && audio.isChanging())
        try {
            sendStickyBroadcast(intent)
        } catch (t: Throwable) {
        }
        WidgetStateStore.get(this).updateState(this)
    }

    @SuppressLint("MissingPermission")
    private fun broadcastContactSelected() {
        // Even without a client the broadcast is sent, with null contact, subchannel and settings,
        // so receivers see an empty selection.
        val client = AppServices.getClient()
        val selection = client?.getSelection()
        val intent = Intent(SeldezoBaseApplication.getInstance().packageName + ".CONTACT_SELECTED")
        Activity.putContactExtras(intent,
            selection?.getContact(),
            selection?.getSubchannel(),
            selection?.getSettings(), null)
        try {
            sendStickyBroadcast(intent)
        } catch (t: Throwable) {
        }
        WidgetStateStore.get(this).updateContact(this)
        refreshForegroundNotification()
    }

    @SuppressLint("MissingPermission")
    private fun broadcastMessageState() {
        val client = AppServices.getClient() ?: return
        val messages = client.getMessages()
        val intent = Intent(SeldezoBaseApplication.getInstance().packageName + ".MESSAGE_STATE")
        val outgoing = messages.getOutgoing()
        val incoming = messages.getActiveMessage()
        val replayAvailable = messages.isReplayAvailable()
        intent.putExtra("STATE_LAST_MESSAGE_REPLAY_AVAILABLE", replayAvailable)
        // An outgoing message takes precedence over an incoming one; with neither, both flags are
        // false and no contact extras are added.
        when {
            outgoing != null -> {
                intent.putExtra("MESSAGE_OUT", true)
                intent.putExtra("MESSAGE_IN", false)
                intent.putExtra("MESSAGE_CONNECTING", outgoing.isConnecting())
                Activity.putContactExtras(intent,
                    outgoing.getContact(),
                    outgoing.getSubchannel(),
                    outgoing.getChannelUser(), null)
            }
            incoming != null -> {
                intent.putExtra("MESSAGE_OUT", false)
                intent.putExtra("MESSAGE_IN", true)
                Activity.putContactExtras(intent,
                    incoming.getUser(),
                    incoming.getAddress(),
                    incoming.getContact(),
                    incoming.getSenderInfo())
            }
            else -> {
                intent.putExtra("MESSAGE_OUT", false)
                intent.putExtra("MESSAGE_IN", false)
            }
        }
        try {
            sendStickyBroadcast(intent)
        } catch (t: Throwable) {
        }
        WidgetStateStore.get(this).updateState(this)
        // The device LED helper follows every message state change, including the one published
        // during onDestroy.
        deviceHelper.update()
    }

    fun broadcastBluetoothAccessoryState(type: Transport, state: ConnectionState, contact: com.seldezo.client.core.PttButton) {
        val strings = AppServices.getStrings()
        val intent = Intent(SeldezoBaseApplication.getInstance().packageName + ".BT_ACCESSORY_STATE")
        val name = contact.getDisplayName()
        val description = strings.formatContact(state, contact.getDisplayName())
        // Transport ordinal 0 maps to TYPE 0 and any other to 1. State ordinal 0 maps to STATE 0,
        // ordinal 1 to 1, and anything higher to 2.
        val typeValue = if (type.ordinal != 0) 1 else 0
        val ordinal = state.ordinal
        val stateValue = if (ordinal != 0) {
            if (ordinal != 1) 2 else 1
        } else {
            0
        }
        intent.putExtra("TYPE", typeValue)
        intent.putExtra("STATE", stateValue)
        intent.putExtra("NAME", name)
        intent.putExtra("DESCRIPTION", description)
        try {
            sendBroadcast(intent)
        } catch (t: Throwable) {
        }
        // Non-custom builds always show the toast, while custom builds show it only while
        // SET_SHOW_BT_ACCESSORIES_NOTIFICATIONS has left it enabled.
        if (!BuildFlavor.isCustom() || showBluetoothNotifications) {
            showToast(strings.formatContact(state, contact.getDisplayName()), null)
        }
    }

    /**
     * Cancels a pending stay-awake timer and resets the holder to -1, so the next STAY_AWAKE
     * schedules a new one.
     */
    private fun releaseStayAwake() {
        synchronized(stayAwakeLock) {
            val timerId = stayAwakeLock.get()
            if (timerId > -1L) {
                SystemTimers.getInstance().cancel(timerId)
            }
            stayAwakeLock.set(-1L)
        }
    }

    /**
     * keepAlive wins over everything, so the service keeps running from onCreate until
     * finishStartup clears it. After that the service must be created and not locked out, and then
     * shouldStayRunning decides.
     */
    private fun shouldRun(): Boolean {
        if (keepAlive) return true
        if (!serviceCreated) return false
        if ((PluginRegistry.getHost() as PluginHost).getRestrictions().value!!.contains(AppRestriction.lockedOut)) {
            return false
        }
        return shouldStayRunning()
    }

    private fun shouldStayRunning(): Boolean {
        // With no client yet it answers true, so an early start is not stopped before the client
        // exists.
        val client = AppServices.getClient() ?: return true
        return AppServices.getAppState().isActive() || client.hasActiveSession()
    }

    /**
     * Does nothing when no wake task is scheduled, including leaving the power receiver
     * registered. Otherwise the task is cancelled, released on the UI runner, and the power
     * receiver is dropped unless the caller asks to keep it.
     */
    private fun stopAudioMonitor(keepPowerReceiver: Boolean) {
        synchronized(stateLock) {
            val task = pendingUpdate ?: return
            AppServices.getWakeManager().cancel(task)
            AppServices.getUiRunner().post { WakeTask.release(task) }
            pendingUpdate = null
            if (!keepPowerReceiver) unregisterPowerReceiver()
        }
    }

    /**
     * The notification is cancelled if one is showing. Only a forced dismissal, with a client
     * present, stores "batteryOptimizationShown", which keeps updateBatteryWarning from showing it
     * again until checkBatteryOptimization removes the flag.
     */
    fun setBatteryWarningDismissed(dismissedForced: Boolean) {
        val notification = batteryNotification
        if (notification != null) {
            notification.cancel()
            batteryNotification = null
            batteryWarningActive = false
        }
        if (!dismissedForced) return
        if (AppServices.getClient() == null) return
        AppServices.getSettings().setBoolean("batteryOptimizationShown", true)
    }

    fun setOverlayWarningDismissed(dismissedForced: Boolean) {
        // Unlike the battery variant, this returns at once when no overlay notification exists, so
        // "drawOverlaysShown" is only stored when one was showing.
        val notification = overlayNotification ?: return
        notification.cancel()
        overlayNotification = null
        overlayWarningActive = false
        if (!dismissedForced) return
        if (AppServices.getClient() == null) return
        AppServices.getSettings().setBoolean("drawOverlaysShown", true)
    }

    /**
     * When the client needs wake monitoring for the current battery status and is signed in, an
     * existing wake task gets the new interval and is rescheduled; otherwise a new task is
     * scheduled with the exactness option. When monitoring is not needed, the task is stopped,
     * keeping the power receiver only if still required.
     */
    fun refreshMediaMonitor() {
        val client = AppServices.getClient() ?: return
        val isCharging = client.needsPowerReceiver()
        if (client.needsWakeMonitor(SeldezoBase.get().readBatteryStatus()) && client.isSignedIn()) {
            val attempts = client.getWakeInterval()
            val interval = client.isWakeExact()
            val monitor = AppServices.getWakeManager()
            synchronized(stateLock) {
                // The power receiver follows needsPowerReceiver, so charger changes re-run this
                // method only while the client asks for them.
                if (isCharging) {
                    registerPowerReceiver()
                } else {
                    unregisterPowerReceiver()
                }
                val task = pendingUpdate
                if (task != null) {
                    AppServices.getUiRunner().post { task.setInterval(attempts) }
                    monitor.reschedule()
                } else {
                    val newTask = WakeTask(attempts, this)
                    pendingUpdate = newTask
                    monitor.schedule(newTask, WakeOptions(interval))
                }
            }
        } else {
            stopAudioMonitor(isCharging)
        }
    }

    fun checkBatteryOptimization() {
        if (AppServices.getClient() == null) return
        // Once the exemption is granted, the stored dismissal is removed and an active warning is
        // re-evaluated, which then cancels it.
        if (BuildInfo.supportsBatteryOptimization() && BatteryUtils.isIgnoringOptimizations(this)) {
            if (AppServices.getClient() != null) {
                AppServices.getSettings().remove("batteryOptimizationShown")
            }
            if (batteryWarningActive) updateBatteryWarning()
        }
    }

    fun checkBackgroundRestriction() {
        val client = AppServices.getClient() ?: return
        // Runs the client's background restriction check once, on its post queue, on systems that
        // support it.
        if (AppMode.supportsBackgroundCheck() && !client.isBackgroundRestrictionChecked()) {
            client.post { client.checkBackgroundRestriction() }
        }
    }

    override fun onAppInitComplete() {
        AppServices.getLogger().info("(SVC) App init complete")
        concludeInstanceCreation()
    }

    /**
     * Timer callbacks are moved to the UI runner. Only the currently pending throttle timer
     * refreshes the notification; a stale or unrelated id is ignored.
     */
    override fun onTimer(id: Long) {
        AppServices.getUiRunner().post {
            if (notificationUpdateToken == id) {
                notificationUpdateToken = 0L
                refreshForegroundNotification()
            }
        }
    }

    override fun onSettingsChanged(category: String) {
        val client = AppServices.getClient() ?: return
        // Any settings change starts a profile request for the current username, whatever the
        // category.
        ProfilesRequest(client, client.getUsername(), 0, false).start(null)
    }

    override fun onAlwaysShowNotificationChanged(show: Boolean) {
        AppServices.getLogger().info("(SVC) Set always show notification to $show")
        updateServiceState()
    }

    /**
     * Re-evaluates the foreground notification and both warnings together.
     */
    override fun refreshAll() {
        refreshForegroundNotification()
        updateBatteryWarning()
        updateOverlayWarning()
    }

    override fun onAudioEvent(event: WakeEvent) {
        val client = AppServices.getClient() ?: return
        // Stops the wake task when the client reports that wake monitoring has stopped.
        if (client.isWakeMonitorStopped()) stopAudioMonitor(false)
    }

    /**
     * Binding keeps the service alive regardless of shouldRun, because updateServiceState only
     * stops it while unbound.
     */
    override fun onBind(intent: Intent?): IBinder {
        bound = true
        updateServiceState()
        return binder
    }

    override fun onRebind(intent: Intent?) {
        bound = true
        updateServiceState()
    }

    /**
     * Returning true asks Android to call onRebind for later binds. Unbinding also re-enables
     * Bluetooth accessory toasts and may stop the service.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        bound = false
        updateServiceState()
        showBluetoothNotifications = true
        return true
    }

    /**
     * serviceCreated and keepAlive are set before updateServiceState, so shouldRun is true and the
     * service goes to the foreground at once, before the client may even exist. The COMMAND
     * receiver is registered last.
     */
    override fun onCreate() {
        super.onCreate()
        AppServices.getAppState().attach(this)
        showBluetoothNotifications = true
        AppServices.getLogger().info("(SVC) Created")
        SeldezoBaseApplication.addListener(this)
        serviceCreated = true
        keepAlive = true
        updateServiceState()
        promoteToForeground()
        if (SeldezoBaseApplication.getInstance().isInitialized()) {
            concludeInstanceCreation()
        }

        if (commandReceiver == null) {
            commandReceiver = ServiceIntentReceiver(this)
            val filter = IntentFilter(SeldezoBaseApplication.getInstance().packageName + ".COMMAND")
            try {
                registerReceiver(commandReceiver, filter)
            } catch (t: Throwable) {
                AppServices.getLogger().error("Failed to configure command receiver", t)
                commandReceiver = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppServices.getAppState().detach(this)
        serviceCreated = false
        started = false
        instanceConcluded = false
        disableAutoSignIn = false
        showBluetoothNotifications = true
        // Sampled before cleanup. If the service is still needed, this exit is treated as a kill
        // and the session is kept; otherwise the client is signed out.
        val killed = shouldStayRunning()
        releaseStayAwake()
        val client = AppServices.getClient()
        if (client != null) {
            if (killed) {
                AppServices.getLogger().warn("(SVC) Brutally killed")
            } else {
                AppServices.getLogger().info("(SVC) Exiting")
                client.signOut()
            }
            client.getMessages().removeListener(this)
        }

        // Leaves foreground mode before the receivers are removed.
        updateForeground(false)

        val connectivity = connectivityReceiver
        if (connectivity != null) {
            connectivityStartTime = 0L
            unregisterReceiver(connectivity)
            connectivityReceiver = null
        }

        val telephony = telephonyManager
        if (telephony != null) {
            val listener = phoneStateListener
            if (listener != null) {
                try {
                    telephony.listen(listener, PhoneStateListener.LISTEN_NONE)
                } catch (t: Throwable) {
                    AppServices.getLogger().error("Failed to uninstall phone state listener", t)
                }
                phoneStateListener = null
            }
            telephonyManager = null
        }

        val phoneState = phoneStateReceiver
        if (phoneState != null) {
            try {
                unregisterReceiver(phoneState)
            } catch (t: Throwable) {
                AppServices.getLogger().error("Failed to uninstall phone state receiver", t)
            }
            phoneStateReceiver = null
        }

        // These receivers are unregistered without a try block, unlike the phone state receiver
        // above.
        storageReceiver?.let {
            unregisterReceiver(it)
            storageReceiver = null
        }

        bluetoothReceiver?.let {
            unregisterReceiver(it)
            bluetoothReceiver = null
        }

        ringerReceiver?.let {
            unregisterReceiver(it)
            ringerReceiver = null
        }

        commandReceiver?.let {
            unregisterReceiver(it)
            commandReceiver = null
        }

        unregisterPowerReceiver()

        powerOffReceiver?.let {
            unregisterReceiver(it)
            powerOffReceiver = null
        }

        (LaunchHandler.lazyInstance().value as LaunchHandler).reset()
        val audio = Analytics.getAudio()
        audio?.stop()

        SeldezoBaseApplication.removeListener(this)

        val sink: NotificationController? = AppServices.getNotifications()
        sink?.clearNotifications()
        val update = updateNotification
        if (update != null) {
            update.cancel()
            updateNotification = null
        }
        setBatteryWarningDismissed(false)
        setOverlayWarningDismissed(false)
        // Broadcasting again after cleanup lets listeners and widgets see the stopped state.
        broadcastAppState()
        broadcastAudioState()
        broadcastMessageState()
        broadcastContactSelected()

        // The device monitor is stopped and the client is told the service stopped, with
        // onServiceDestroyed running on its post queue.
        if (client != null) {
            val deviceMonitor = AppServices.getDeviceMonitor()
            if (deviceMonitor != null) {
                deviceMonitor.stop()
                deviceMonitor.setEnabled(false)
            }
            client.setServiceStopped(true)
            client.onServiceStopped()
            client.post { client.onServiceDestroyed() }
        }
        autoRunValue?.let {
            it.release()
            autoRunValue = null
        }
        audioActiveValue?.let {
            it.release()
            audioActiveValue = null
        }
        openValue?.let {
            it.release()
            openValue = null
        }
        signedInValue?.let {
            it.release()
            signedInValue = null
        }

        // Cleared here and set again only in onStartCommand, so getInstance returns null between
        // destruction and the next start command.
        instance = null

        mediaKeySubscription?.dispose()
        AppServices.getLogger().info("Stop listening to background media keys on exit")

        val mediaButtons = Analytics.getMediaButtons()
        mediaButtons?.stop()
    }

    /**
     * Each start sets the instance and the started flag, rereads disableAutoSignIn, re-evaluates
     * the warnings and the run state, and tries finishStartup. START_STICKY asks Android to
     * recreate the service after it is killed, then with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        instance = this
        started = true
        disableAutoSignIn = intent != null && intent.getBooleanExtra("disableAutoSignIn", false)
        updateBatteryWarning()
        updateOverlayWarning()
        updateServiceState()
        promoteToForeground()
        finishStartup()
        return START_STICKY
    }

    override fun startActivity(intent: Intent) {
        tryStartActivity(intent, null)
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        tryStartActivity(intent, options)
    }

    override fun onContactSelected() {
        broadcastContactSelected()
    }

    override fun onMessageStateChanged() {
        broadcastMessageState()
    }

    /**
     * Tells the app state, and the client through event 163, that the task was removed.
     */
    override fun onTaskRemoved(intent: Intent?) {
        super.onTaskRemoved(intent)
        AppServices.getAppState().onTaskRemoved()
        val client = AppServices.getClient()
        client?.sendEvent(Event(163))
    }

    companion object {

        const val DEFAULT_MODE = 0

        /**
         * Static so receivers and other classes can reach the running service through getInstance;
         * it is set in onStartCommand and cleared in onDestroy.
         */
        private var instance: Svc? = null
        /**
         * True between onCreate and onDestroy; shouldRun and isForegroundEligible require it.
         */
        private var serviceCreated = false
        // Keeps the service running until the startup has been concluded
        @JvmField
        var keepAlive = false
        /**
         * Set by onEvent id 1 and cleared when updateServiceState stops the service.
         */
        private var signInCompleted = false
        /**
         * Raw telephony call state, updated by onCallStateChanged whatever the call playback
         * setting; isInCall reads it.
         */
        private var callState = TelephonyManager.CALL_STATE_IDLE

        @JvmStatic
        fun getInstance(): Svc? {
            return instance
        }

        @JvmStatic
        fun isSignInCompleted(): Boolean {
            return signInCompleted
        }

        @JvmStatic
        fun isInCall(): Boolean {
            return callState != TelephonyManager.CALL_STATE_IDLE
        }

        @JvmStatic
        fun isServiceCreated(): Boolean {
            return serviceCreated
        }

        @JvmStatic
        fun updateAppStateStatic(svc: Svc) {
            svc.broadcastAppState()
        }

        @JvmStatic
        fun refreshNotificationStatic(svc: Svc) {
            svc.refreshForegroundNotification()
        }

        /**
         * Always records the new state. Example: OFFHOOK while inCall is false is a change, so if
         * call handling is enabled the service logs it and pauses audio. A later IDLE resumes
         * audio. When handling is disabled, the change is only logged as ignored.
         */
        @JvmStatic
        fun onCallStateChanged(svc: Svc, state: Int) {
            callState = state
            val alteredCallState = state != TelephonyManager.CALL_STATE_IDLE
            if (svc.inCall == alteredCallState) return
            if (!svc.isAutoAudioEnabled()) {
                AppServices.getLogger().info("(AUDIO) Call state change was ignored")
            } else {
                when (state) {
                    TelephonyManager.CALL_STATE_IDLE -> AppServices.getLogger().info("(AUDIO) Call ended")
                    TelephonyManager.CALL_STATE_RINGING -> AppServices.getLogger().info("(AUDIO) Incoming call")
                    TelephonyManager.CALL_STATE_OFFHOOK -> AppServices.getLogger().info("(AUDIO) Outgoing call")
                }
                if (alteredCallState) svc.beginCallAudio() else svc.endCallAudio()
            }
        }

        /** The screens' name for showToast. */
        @JvmStatic
        fun showMessage(message: CharSequence?, icon: Drawable?) = showToast(message, icon)

        @JvmStatic
        fun showToast(message: CharSequence?, icon: Drawable?) {
            // Messages longer than 80 characters get the long duration, and null or shorter ones
            // the short duration.
            val duration = if (message != null && message.length > 80) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            // Toasts are built only on the main thread; from any other thread the same call is
            // posted to the main thread with no delay.
            if (SeldezoBaseApplication.getInstance().mainLooper.thread.id == Thread.currentThread().id) {
                val toast = HijackedToast(SeldezoBaseApplication.getInstance())
                val inflater = SeldezoBaseApplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // An inflation error is logged and the toast dropped; a null view is only logged.
                val view: View? = try {
                    inflater.inflate(R.layout.toast, null)
                } catch (t: Throwable) {
                    AppServices.getLogger().error("Can't create toast notification", t)
                    return
                }
                if (view == null) {
                    AppServices.getLogger().warn("Can't create toast notification (null view)")
                } else {
                    SeldezoActivityBase.fillToastView(view, message, icon)
                    toast.setView(view)
                    toast.setDuration(duration)
                    toast.setGravity(Gravity.BOTTOM, 0, 0)
                    toast.show()
                }
            } else {
                SeldezoBaseApplication.getInstance().postOnMainThread({ showToast(message, icon) }, 0)
            }
        }
    }
}
