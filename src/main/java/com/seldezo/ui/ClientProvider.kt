/*
 * Builds a ClientSession on a background coroutine and publishes it. create loads the config, then
 * constructs the button handler, audio router, session, alert player, storage and message
 * environment, and registers each in the shared AppServices, Analytics and ServiceLocator
 * registries. It then adds lifecycle observers, initializes the client and waits for its initial
 * account to be set. Only after that is AppServices.client set and the listeners, notify hub,
 * worker and task runner started. The finished session goes to onComplete on the main thread, and
 * only after that returns is it pushed into the BehaviorSubject that client and clientSubject
 * read.
 */
package com.seldezo.ui

import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import app.contacts.ContactList
import app.language.ConnectivityCallbacks
import app.lifecycle.LifecycleObservers
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigItem
import com.seldezo.client.core.LicenseInfo
import com.seldezo.client.core.analytics.AndroidTracker
import com.seldezo.client.core.messages.NotificationSession
import com.seldezo.client.core.messages.ClientHostEnvironment
import com.seldezo.client.core.messages.ImageMessageSender
import com.seldezo.client.core.um.restriction.ClientRestrictionHost
import com.seldezo.client.core.um.restriction.RestrictionController
import com.seldezo.client.core.clientstate.ClientStateStore
import com.seldezo.platform.AppIdentity
import com.seldezo.platform.AppLifecycle
import com.seldezo.platform.AppMode
import com.seldezo.platform.AppServices
import com.seldezo.platform.ApplicationStateProvider
import com.seldezo.platform.MediaButtonAudioRouter
import com.seldezo.platform.HeadsetAudioRouter
import com.seldezo.platform.AudioRouter
import com.seldezo.platform.BuildInfo
import com.seldezo.platform.ButtonHandlerFactory
import com.seldezo.platform.ClientSessionHolder
import com.seldezo.platform.DeviceMonitor
import com.seldezo.platform.DeviceProvider
import com.seldezo.platform.TestDeviceProvider
import com.seldezo.platform.TextUtils
import com.seldezo.platform.audio.AudioEventHandler
import com.seldezo.platform.hooks.DefaultPlatformHooks
import com.seldezo.platform.input.InputDevices
import com.seldezo.platform.input.PttInput
import com.seldezo.platform.monitoring.StateMonitor
import com.seldezo.platform.restrictions.RestrictionHandler
import com.seldezo.platform.tasks.TaskQueue
import com.seldezo.platform.tasks.TaskQueueWrapper
import com.seldezo.ui.messages.MessageRestrictionReceiver
import com.seldezo.ui.notifications.NotificationController
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ClientProvider {
    /** The key router's press callback: the input manager, made at the first press as PttInput makes it, as it keeps what it reads when made (the Telo controller ...). */
    private val pressCallback = object : com.seldezo.platform.input.InputListener {
        // Each override looks up InputManager.instance at call time instead of holding a
        // reference, and passes the button, key event and repeat count through unchanged.
        override fun onButtonPress(button: com.seldezo.client.core.PttButton, event: android.view.KeyEvent?, repeatCount: Int) = com.seldezo.platform.input.InputManager.instance.onButtonPress(button, event, repeatCount)
        override fun onButtonEvent(event: com.seldezo.platform.input.ButtonEvent) = com.seldezo.platform.input.InputManager.instance.onButtonEvent(event)
        override fun onButtonRelease(button: com.seldezo.client.core.PttButton, event: android.view.KeyEvent?, repeatCount: Int) = com.seldezo.platform.input.InputManager.instance.onButtonRelease(button, event, repeatCount)
    }
    /**
     * Empty until create publishes; as a BehaviorSubject it replays the latest session to every
     * later subscriber, so readers share that instance.
     */
    private val _client: Subject<ClientSession> = BehaviorSubject.create()
    /**
     * blockingFirst blocks the calling thread until a session has been published. Inside
     * onComplete the subject is still empty, so reading client there would block the main thread
     * that the publishing coroutine is joined on.
     */
    @JvmStatic
    val client: ClientSession
        get() = _client.blockingFirst()
    @JvmStatic
    val clientSubject: Subject<ClientSession>
        get() = _client
    /**
     * Returns at once, because all work runs in the launched coroutine. Nothing stops a second
     * call, which would register new objects over the earlier ones and emit a second session.
     */
    @JvmStatic
    fun create(
        loadConfig: (() -> ConfigItem),
        createLanguageEvents: (() -> ConnectivityCallbacks),
        onComplete: ((ClientSession) -> Unit)
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            // Monotonic start mark for the creation time logged once the client is built.
            val startTime = SystemClock.elapsedRealtime()
            AppServices.logger().logInfo("Creating client instance (thread ${Thread.currentThread().id})")
            val config = loadConfig()
            AppServices.sessionHolder = ClientSessionHolder()
            // This one handler instance is registered as buttonsManager, wrapped as the button
            // handler, and passed again to the key router and PttInput below.
            val handler = ClientPttButtonHandler(config).also {
                AppServices.buttonsManager = it
                AppServices.setButtonHandler(ButtonHandlerFactory.create(it))
            }
            // Picks the router by API level: 23 and above get HeadsetAudioRouter, 21 and 22 get
            // MediaButtonAudioRouter, and anything older gets the base AudioRouter, so a device on
            // API 22 takes the middle branch.
            val audio = if (Build.VERSION.SDK_INT >= 23) {
                HeadsetAudioRouter(config)
            }
            else if (Build.VERSION.SDK_INT >= 21) {
                MediaButtonAudioRouter(config)
            }
            else {
                AudioRouter(config)
            }
            // One AudioEventHandler serves both as the analytics audio event handler and as the
            // service locator's store.
            Analytics.setAudioEventHandler(AudioEventHandler(config).also { com.seldezo.client.core.ServiceLocator.setStore(it) })
            // The same router object is registered as audio platform, SPP device manager and
            // roster.
            Analytics.setAudioPlatform(audio)
            Analytics.setSppDeviceManager(audio)
            com.seldezo.client.core.ServiceLocator.setRoster(audio)
            // The push token the subscribe requests hand the server (SnSubscribeRequest, SettingsSubscribeRequest)
            com.seldezo.client.core.ServiceLocator.setUserList(com.seldezo.platform.PushTokenProvider(config, AppServices.appContext))
            com.seldezo.client.core.ServiceLocator.setAudioInput(com.seldezo.platform.input.PttKeyRouter(handler, audio, com.seldezo.platform.input.PressBackstack.instance, config, com.seldezo.platform.PowerManagerImpl.getInstance()))
            Analytics.setPttInput(PttInput(handler, audio, InputDevices, config, DeviceMonitor.get()))
            // Shared by the Session and the AlertPlayer below, so both work on the same alerts
            // object.
            val alerts = NotificationAlerts()
            val session = Session(config, alerts, SeldezoBaseApplication.get())
            Analytics.setDeviceProvider(if (BuildInfo.isTestBuild()) {
                TestDeviceProvider()
            }
            else {
                DeviceProvider(config, AppServices.appContext)
            })
            val newClient = ClientSession(config, session)
            // The session's alert sounds and notices (dispatch calls, restriction changes, banners)
            // ... and the store that speaks a switched-to channel's name (knob, BLE button) and holds VOX while busy
            // ... and the app's sound sink (ServiceLocator.getContacts) that repeated alerts and the notification settings play through
            newClient.setAlerter(AlertPlayer(config, alerts, null).also { newClient.setSettingsStore(it); com.seldezo.platform.contacts = it })
            AppServices.setSession(session)
            AppServices.setReadyCallbackHolder(ClientReadyCallbackHolder(newClient))
            val clientStorage = ClientStateStore(newClient).also {
                AppServices.setClientStorage(it)
            }
            val client = ClientHostEnvironment(newClient, DefaultPlatformHooks().also {
                AppServices.setDatabaseProvider(it)
            })
            val messageEnvironment = NotificationSession(newClient, clientStorage, AppServices.logger()).also {
                AppServices.setMessageEnvironment(it)
                AppServices.setMessageManager(ImageMessageSender(it, client))
            }
            // Each configured timeout value is multiplied by 1000 before it is set, so a value of
            // 30 is passed as 30000.
            LicenseInfo.setConnectTimeout(1000 * config.connectTimeout().value)
            LicenseInfo.setLoginTimeout(1000 * config.loginTimeout().value)
            LicenseInfo.setReadTimeout(1000 * config.readTimeout().value)
            LicenseInfo.setWriteTimeout(1000 * config.writeTimeout().value)
            // Read once here, so the StateMonitor gets the value as it stands at creation.
            val aMode = AppMode.isEnabled()
            Analytics.setStateMonitor(StateMonitor(listOf(AppLifecycle.get(), ApplicationStateProvider(SeldezoBaseApplication.get())), config, aMode, null))
            Analytics.tracker().addTrackers(AndroidTracker(AppServices.appContext))
            ContactList.setDefaultOrder(ContactDisplayProvider)
            val languageEvents = createLanguageEvents().also {
                AppServices.setLanguageEvents(LanguageEventsAdapter(it))
            }
            // ... also the message notifications that a tapped notification and a push reach (ServiceLocator.getNotifications)
            val alertNotifications = NotificationController("call_alert").also {
                AppServices.setAlertNotifications(it)
                com.seldezo.platform.mediaController = it
            }
            // The alert notifications, the client's notifications manager and its contact list are
            // all added as lifecycle observers.
            LifecycleObservers.add(alertNotifications)
            val clientEvents = newClient.notificationsManager
            LifecycleObservers.add(clientEvents)
            val contactEvents = newClient.contactList
            LifecycleObservers.add(contactEvents)
            val context = AppServices.appContext
            messageEnvironment.setRestrictionHandler(RestrictionHandler(RestrictionController(ClientRestrictionHost(newClient))))
            // The receiver for the two user-interaction actions is registered only on API 26 and
            // above; older devices don't get it through this path.
            if (Build.VERSION.SDK_INT >= 26) {
                context.registerReceiver(MessageRestrictionReceiver(), IntentFilter().also {
                    it.addAction("com.seldezo.intent.userInteractions.disable")
                    it.addAction("com.seldezo.intent.userInteractions.enable")
                })
            }
            // Falls back to the package name when the customized name is null or empty; orEmpty
            // only satisfies the non-null type, since that branch already has text.
            val appName = newClient.defaultCustomization.appName
                .let { if (TextUtils.isNullOrEmpty(it)) AppServices.appContext.packageName else it.orEmpty() }
            Analytics.setAppIdentity(AppIdentity(appName, AppServices.appContext))
            newClient.initialize(SeldezoBaseApplication.get())
            val runner = Runnable {
                ClientSession.setInitialAccount(newClient)
            }
            // Wrapping the runnable in a FutureTask lets this coroutine hand it to runTask and
            // then block in get() until setInitialAccount has run.
            val task = FutureTask<Unit>(runner, null)
            newClient.runTask(task)
            // Both failure kinds are only logged, so setup goes on and the session is still
            // published without the initial account.
            try {
                task.get()
            }
            catch (t: ExecutionException) {
                AppServices.logger().logError("Failed to set initial account ${TextUtils.errorText(t)}", t)
            }
            catch (t: InterruptedException) {
                AppServices.logger().logError("Failed to set initial account ${TextUtils.errorText(t)}", t)
            }
            // Set only after the initial account step. ClientPttButtonHandler posts through
            // AppServices.client, so button presses before this point are dropped.
            AppServices.client = newClient
            // The media buttons (MediaButtonReceiver) go to the key router, whose presses and releases reach the input manager
            Analytics.setMediaKeyHandler(com.seldezo.client.core.ServiceLocator.getAudioInput().addPressCallback(pressCallback))
            SeldezoBase.addListener(com.seldezo.platform.history.PlatformSyncManager)
            // The default contact (the account's defaultChannelName): found again on the session's events, marked, told as event 130
            SeldezoBase.addListener(com.seldezo.platform.AppGlobals.getNotifyHub())
            com.seldezo.platform.AppGlobals.getNotifyHub().start()
            AppServices.logger().logInfo("Created client instance (thread ${Thread.currentThread().id}) in ${SystemClock.elapsedRealtime() - startTime} ms")
            // Worker start and the task runner come after the timing log, so the logged duration
            // leaves them out.
            AppServices.worker().start()
            AppLifecycle.get()
            AppServices.taskRunner = TaskQueueWrapper(TaskQueue())
            // Deliver the client on the main thread before publishing it to subscribers
            launch(Dispatchers.Main.immediate) {
                onComplete(newClient)
            }.join()
            clientSubject.onNext(newClient)
        }
    }
}
