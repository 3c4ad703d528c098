/*
 * Connects a headset SDK to the push-to-talk input. SDK button callbacks become ButtonEvents for
 * pttKeyProcessor, and connection changes show toasts, but only while buttons are listed.
 * connectSdk adds this object as SDK listener once, tracked by listening, and calls sdk.connect;
 * clear and pause remove the listener again. start and reset pair the connect with registering a
 * Bluetooth ACL broadcast receiver, which only clear unregisters. The flags connected,
 * manualDisconnect, retryAttempted and suppressErrors decide how the failure and disconnect
 * callbacks react, and onConnected resets all four.
 */
package com.seldezo.ui.rennotia

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import com.rennotia.blueparrottsdk.BleSupport
import com.rennotia.blueparrottsdk.HeadsetApi
import com.rennotia.blueparrottsdk.HeadsetListener
import com.seldezo.client.core.ButtonManager
import com.seldezo.client.core.ClientLifecycle
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.Logger
import com.seldezo.client.core.MessageFormatter
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.input.PressType
import com.seldezo.platform.input.PttInput
import com.seldezo.platform.ptt.RennoTiaButton
import com.seldezo.platform.timer.BackgroundTimer
import com.seldezo.sdk.ConnectionState
import com.seldezo.ui.Svc

@TargetApi(21)
class RennoTiaManager(context: Context, internal val pttKeyProcessor: PttInput, val buttons: ButtonManager, private val runner: Dispatcher, private val locale: MessageFormatter) : HeadsetListener, ClientLifecycle {
    private val appContext: Context = context.applicationContext
    /**
     * One SDK client, created from the application context at construction, serves every connect,
     * disconnect and listener call.
     */
    private val sdk: HeadsetApi = BleSupport.getClient(this.appContext)
    private val receiver = RennoTiaReceiver(this)
    /**
     * True only between the addListener in connectSdk and a removeListener in clear or pause, so
     * the listener is never added twice or removed when absent.
     */
    private var listening: Boolean = false
    /**
     * Running means a button went down less than 500 ms ago and has not yet been released.
     */
    internal val buttonFilter: BackgroundTimer
    /**
     * When true, onConnectFailure shows no toast; the error-10 retry still happens. It is cleared
     * by onConnected, by onDisconnected, and by connectSdk when already active.
     */
    internal var suppressErrors: Boolean = false
    private var receiverRegistered: Boolean = false
    private var retryAttempted: Boolean = false
    /**
     * Set by disconnect() so the following onDisconnected skips scheduling RennoTiaAction kind 1;
     * cleared there or by onConnected.
     */
    private var manualDisconnect: Boolean = false
    /**
     * Any button callback sets this too, since an event from the headset implies a live link.
     */
    private var connected: Boolean = false

    /**
     * True if either the local flag or sdk.isReady() reports it, so clearing connected alone may leave
     * this true.
     */
    override val isActive: Boolean
        get() = connected || sdk.isReady()

    override fun start() {
        ServiceLocator.getFileStore().log("(RENNOTIA) Adding buttons")
        // The connect is skipped only when already listening and sdk.isReady() is true.
        if (!listening || !sdk.isReady()) {
            ServiceLocator.getFileStore().log("(RENNOTIA) No RennoTia button present, activating listeners to add one")
            // connectSdk may return without connecting when isActive, but the receiver below is
            // registered either way.
            connectSdk()
            registerReceiver(appContext)
        }
    }

    override fun stop() {
        ServiceLocator.getFileStore().log("(RENNOTIA) Trying to connect via SDK")
        // This only schedules RennoTiaAction kind 0 after 2000 ms. Nothing is disconnected
        // here.
        runner.schedule(RennoTiaAction(0, this), 2000)
    }

    override fun resume() {
        val list = buttons.listButtons()
        // A null button list counts as empty, so listeners are torn down in both cases.
        if (list != null && !list.isEmpty()) {
            return
        }
        ServiceLocator.getFileStore().log("(RENNOTIA) Done adding buttons: no RennoTia button present, removing listeners")
        clear()
    }

    override fun clear() {
        ServiceLocator.getFileStore().log("(RENNOTIA) Clearing listeners")
        // The listening flag pairs each sdk.removeListener with one earlier sdk.addListener from connectSdk.
        if (listening) {
            listening = false
            sdk.removeListener(this)
        }
        unregisterReceiver(appContext)
    }

    override fun disconnect() {
        ServiceLocator.getFileStore().log("(RENNOTIA) Explicitly disconnecting")
        if (isActive) {
            // connected is cleared and manualDisconnect set before sdk.disconnect, so a resulting
            // onDisconnected sees a manual disconnect.
            connected = false
            manualDisconnect = true
            sdk.disconnect()
        }
    }

    override fun onConnectProgress(s: Int) {}

    /**
     * Long presses are ignored; held buttons are detected by the 500 ms filter started in
     * onButtonDown.
     */
    override fun onLongPress(s: Int) {}

    override fun onButtonUp(buttonNumber: Int) {
        connected = true
        // A release within 500 ms stops the filter and emits nothing. Example: down at 0 and up at
        // 300 ms gives no event; down at 0 and up at 800 ms gives PRESSED at 500 from
        // ButtonPressTask, then RELEASED at 800.
        if (buttonFilter.isRunning) {
            buttonFilter.stop()
            return
        }
        val btnName = RennoTiaButton.nameOf(buttonNumber)
        var btn = buttons.findButton(btnName)
        if (btn == null)
            // A button missing from the list gets a placeholder with the same name, as in
            // ButtonPressTask.
            btn = RennoTiaButton(btnName, "RennoTia", true)
        pttKeyProcessor.onEvent(ButtonEvent(btn, PressType.RELEASED))
    }

    override fun onDoubleTap(buttonNumber: Int) {
        // Double taps and taps skip the down filter and are emitted at once.
        connected = true
        val btnName = RennoTiaButton.nameOf(buttonNumber)
        var btn = buttons.findButton(btnName)
        if (btn == null)
            btn = RennoTiaButton(btnName, "RennoTia", true)
        pttKeyProcessor.onEvent(ButtonEvent(btn, PressType.DOUBLE_TAPPED))
    }

    override fun onTap(buttonNumber: Int) {
        connected = true
        val btnName = RennoTiaButton.nameOf(buttonNumber)
        var btn = buttons.findButton(btnName)
        if (btn == null)
            btn = RennoTiaButton(btnName, "RennoTia", true)
        pttKeyProcessor.onEvent(ButtonEvent(btn, PressType.TAPPED))
    }

    override fun onConnectFailure(errorCode: Int) {
        Logger.logInfo("(RENNOTIA) Failed to connect to RennoTia via SDK (error code: $errorCode)")
        // Error 10 gets one extra connect. retryAttempted is reset only by onConnected().
        if (errorCode == 10 && !retryAttempted) { // retry once on error code 10
            retryAttempted = true
            connectSdk()
        } else {
            if (suppressErrors) {
                return
            }
            val list = buttons.listButtons()
            // The error toast appears only when RennoTia buttons are configured.
            if (list != null && !list.isEmpty()) {
                Svc.showToast(locale.formatContact(ConnectionState.ERROR, "RennoTia"), null)
            }
        }
    }

    override fun onConnected() {
        retryAttempted = false
        manualDisconnect = false
        suppressErrors = false
        connected = true
        ServiceLocator.getFileStore().log("(RENNOTIA) Connected")
        // If the SDK reports no connection despite this callback, resetConnection is asked for.
        if (!sdk.isConnected()) {
            ServiceLocator.getFileStore().log("(RENNOTIA) Enabling RennoTia SDK mode")
            sdk.resetConnection()
        }
        val list = buttons.listButtons()
        if (list != null && !list.isEmpty()) {
            buttons.notifyChanged()
            Svc.showToast(locale.formatContact(ConnectionState.CONNECTED, "RennoTia"), null)
        }
    }

    override fun onModeUpdate() {}

    override fun onModeUpdateFailure(code: Int) {}

    override fun onButtonDown(buttonNumber: Int) {
        connected = true
        // ButtonPressTask emits PRESSED if the 500 ms pass without an onButtonUp stopping the
        // filter.
        buttonFilter.schedule(500, ButtonPressTask(this, buttonNumber), "RennoTia button down filter")
    }

    override fun onDisconnected() {
        Logger.logInfo("(RENNOTIA) Disconnected (manual: " + manualDisconnect
                + "; was connected previously: " + isActive + ')'.toString())
        suppressErrors = false
        // When neither the flag nor the SDK reports activity, the callback ends here: there is no
        // toast and no scheduled action.
        if (!isActive) {
            return
        }
        connected = false
        val list = buttons.listButtons()
        if ((list == null) || list.isEmpty()) {
            // Returning here leaves manualDisconnect set until the next onConnected.
            return
        }
        buttons.notifyChanged()
        Svc.showToast(locale.formatContact(ConnectionState.DISCONNECTED, "RennoTia"), null)
        // Only an unrequested disconnect schedules RennoTiaAction kind 1 after 2000 ms. A
        // manual one just resets the flag.
        if (!manualDisconnect) {
            runner.schedule(RennoTiaAction(1, this), 2000)
        } else {
            manualDisconnect = false
        }
    }

    override fun pause() {
        // The SDK listener is removed only once nothing reports activity; the broadcast receiver
        // stays registered, unlike in clear.
        if (isActive) {
            return
        }
        ServiceLocator.getFileStore().log("(RENNOTIA) No more devices, stopping listener")
        if (listening) {
            listening = false
            sdk.removeListener(this)
        }
    }

    override fun reset() {
        ServiceLocator.getFileStore().log("(RENNOTIA) Application started")
        val list = buttons.listButtons()
        // Listeners start only when at least one button is listed.
        if (list == null || list.isEmpty()) {
            return
        }
        ServiceLocator.getFileStore().log("(RENNOTIA) RennoTia button present, activating listeners")
        connectSdk()
        registerReceiver(appContext)
    }

    internal fun connectSdk() {
        Logger.logInfo("(RENNOTIA) Requested connect via SDK (headset already connected: "
                + isActive + ')'.toString())
        // When already active, only suppressErrors is cleared and no connect is issued. Otherwise
        // the listener is added once and sdk.connect runs on every call.
        if (isActive) {
            suppressErrors = false
            return
        }
        if (!listening) {
            listening = true
            sdk.addListener(this)
        }
        sdk.connect()
    }

    override fun onReceiverException(receiver: BroadcastReceiver) {
        val list = buttons.listButtons()
        if (list == null || list.isEmpty()) {
            return
        }
        // Only exceptions from receivers whose class name contains "rennotia" lead to a
        // reconnect.
        if (!receiver.javaClass.name.contains("rennotia")) {
            return
        }
        ServiceLocator.getFileStore().log("(RENNOTIA) SDK threw an exception, reconnecting")
        if (isActive) {
            sdk.disconnect()
        }
        // RennoTiaAction kind 2 runs 2000 ms later, after any disconnect above.
        runner.schedule(RennoTiaAction(2, this), 2000)
    }

    private fun registerReceiver(context: Context) {
        val filter = IntentFilter()
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED")
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
        // Registration and the flag change under the same lock as unregisterReceiver, so they stay
        // in step.
        synchronized(this) {
            context.registerReceiver(receiver, filter)
            receiverRegistered = true
        }
    }

    private fun unregisterReceiver(context: Context) {
        synchronized(this) {
            // The flag keeps unregisterReceiver from being called for a receiver that is not
            // registered, which Android rejects with IllegalArgumentException.
            if (receiverRegistered) {
                context.unregisterReceiver(receiver)
                receiverRegistered = false
            }
        }
    }

    init {
        buttonFilter = BackgroundTimer()
    }

    companion object {
        /** Connects through the SDK again (the deferred retry of a RennoTiaAction). */
        @JvmStatic
        fun retryConnect(manager: RennoTiaManager) = manager.connectSdk()

        @JvmStatic
        fun setSuppressErrors(manager: RennoTiaManager, suppress: Boolean) {
            manager.suppressErrors = suppress
        }
    }
}
