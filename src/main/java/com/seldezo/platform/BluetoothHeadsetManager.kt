/*
 * Tracks a Bluetooth headset and routes audio to it over SCO, either through AudioManager's
 * Bluetooth SCO switch (legacy mode) or by starting voice recognition on the headset profile.
 * beginConnect checks that SCO is usable and requests a headset profile proxy;
 * HeadsetServiceListener then fills headset, device and deviceName under lock. start and stop move
 * state between DISCONNECTED, CONNECTING and CONNECTED and report changes to the weakly held
 * ConnectionListener. Methods take a snapshot of the proxy and device under lock, then make the
 * slow Bluetooth calls outside it.
 */
package com.seldezo.platform

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import app.collections.StringUtils
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.Logger
import com.seldezo.ui.SeldezoBase
import java.lang.ref.WeakReference

open class BluetoothHeadsetManager(m: ConnectionListener) : PlatformService {

    /**
     * True when the last beginConnect found SCO usable off call; isAvailable also requires a held
     * headset and device.
     */
    internal var connected = false
    /**
     * Whether start was requested and not yet stopped; addListener uses it to decide on a delayed
     * restart.
     */
    internal var started = false
    internal var headset: BluetoothHeadset? = null
    internal var device: BluetoothDevice? = null
    internal var deviceName: String? = null
    /**
     * True while a headset profile proxy request is outstanding; start does nothing while it is
     * set.
     */
    internal var connecting = false
    /**
     * Id of the retry scheduled with PowerManagerImpl, or 0 when none is scheduled.
     */
    internal var retryTaskId = 0L
    /**
     * SCO path chosen by the last start, kept so stop tears down that same path and addListener
     * can detect a mode change that needs a restart.
     */
    internal var legacyMode = false
    /**
     * Monitor held whenever headset, device, deviceName, started, mode or legacyMode are replaced
     * together.
     */
    internal val lock = Object()
    @JvmField internal var state = BluetoothAudioState.DISCONNECTED
    internal var mode = AgcMode.AUTO
    @JvmField internal var available = true

    /**
     * Held weakly so the manager does not keep the listener alive; notifications are skipped once
     * it has been collected.
     */
    internal var listenerRef: WeakReference<ConnectionListener>? = WeakReference<ConnectionListener>(m)
    internal var audioManager: AudioManager? = null
    @JvmField internal var adapter: BluetoothAdapter? = null

    init {
        // A missing service is logged rather than thrown, leaving audioManager or adapter null;
        // later methods check for null or catch the failure.
        try {
            audioManager = SeldezoBase.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        } catch (ignored: Throwable) {
        }

        if (audioManager == null) {
            AppLog.error("(AUDIO) Can't get audio manager", "entry", "(AUDIO) Can't get audio manager", null)
        }

        try {
            adapter = BluetoothAdapter.getDefaultAdapter()
        } catch (ignored: Throwable) {
        }

        if (adapter == null) {
            AppLog.error("(AUDIO) Can't get bluetooth adapter", "entry", "(AUDIO) Can't get bluetooth adapter", null)
        }

        val q = BluetoothStateReceiver(this)
        val filter = IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)

        try {
            SeldezoBase.getInstance().registerReceiver(q, filter)
        } catch (e: Throwable) {
            Logger.logWarning(AppLog.builder("(AUDIO) Failed to register bt event listener (").append(e.javaClass).append("; ").append(e.message).append(")").toString())
        }

        val p = BluetoothHeadsetReceiver(this)
        SeldezoBase.getInstance().registerReceiver(p, IntentFilter("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED"))
    }

    /**
     * beginConnect(true) marks the lookup as forced, so HeadsetServiceListener reports a missing
     * headset at once instead of scheduling a retry.
     */
    override fun clear() {
        beginConnect(true)
    }

    override fun isRunning(): Boolean {
        return available
    }

    override fun isAvailable(): Boolean {
        return connected && headset != null && device != null
    }

    /**
     * Called after a headset is adopted; with no adapter it does nothing.
     */
    internal fun requestA2dpProfile() {
        if (adapter != null) {
            try {
                // The result arrives asynchronously in
                // A2dpServiceListener.
                adapter?.getProfileProxy(SeldezoBase.getInstance(), A2dpServiceListener(this), BluetoothProfile.A2DP)
            } catch (e: Throwable) {
                AppLog.error("(AUDIO) Failed to enumerate devices with the a2dp profile", "entry", "(AUDIO) Failed to enumerate devices with the a2dp profile", e)
            }

        }
    }

    // In auto mode the legacy sco path is used for PLT_M70 headsets and Nexus 7 devices
    internal val isLegacyAudio: Boolean
        get() {
            val currentMode = mode
            // Example: mode AUTO, device name "PLT_M70 Pro", model not a Nexus 7: isNotPlt is
            // false, so this is true. Any mode other than ON or AUTO gives false.
            return currentMode == AgcMode.ON || currentMode == AgcMode.AUTO && (!isNotPlt || Strings.lowerCase(
                    DeviceInfo.getModel()
            )!!.contains("nexus 7"))
        }

    internal fun disconnectHeadset() {
        // connected, state and available are reset first; the proxy and device are taken out under
        // lock so other threads stop using them before they are released below.
        connected = false
        state = BluetoothAudioState.DISCONNECTED
        available = true

        var localHeadset: BluetoothHeadset?
        var localDevice: BluetoothDevice?

        synchronized(lock) {
            localHeadset = headset
            localDevice = device
            headset = null
            device = null
            deviceName = null
            connecting = false
            cancelRetry()
        }

        if (localHeadset == null) return

        if (localDevice != null) {
            try {
                // Failures are ignored so the proxy is still closed below.
                localHeadset!!.stopVoiceRecognition(localDevice)
                Logger.logInfo("(AUDIO) Disconnected from a headset [" + localDevice!!.name + "]")
            } catch (ignored: Throwable) {
            }

        }

        adapter?.closeProfileProxy(1, localHeadset)
    }

    internal fun cancelRetry() {
        // An id of 0 or less means nothing is scheduled; clearing it makes a second call do
        // nothing.
        if (retryTaskId > 0) {
            PowerManagerImpl.getInstance().cancel(retryTaskId)
            retryTaskId = 0
        }
    }

    override fun getName(): String? {
            synchronized(lock) {
                val d = device
                return if (d != null) d.name else null
            }
        }

    override fun getState(): BluetoothAudioState = state

    val listener: ConnectionListener?
        get() {
            val r = listenerRef
            return if (r != null) r.get() else null
        }

    fun notifyListenerUpdate() {
        val l = listener
        if (l != null) {
            // Listener callbacks run on the main thread: off it, this same method is posted with
            // no delay and checks again there.
            if (Thread.currentThread().id == SeldezoBase.getInstance().mainLooper.thread.id) {
                l.onClosed()
            } else {
                SeldezoBase.getInstance().postRunnable(object : Runnable {
                    override fun run() {
                        notifyListenerUpdate()
                    }
                }, 0)
            }
        }
    }

    internal fun notifyConnected(bEnabled: Boolean) {
        val l = listener
        if (l != null) {
            if (Thread.currentThread().id == SeldezoBase.getInstance().mainLooper.thread.id) {
                l.onEnabledChanged(bEnabled)
            } else {
                SeldezoBase.getInstance().postRunnable(object : Runnable {
                    override fun run() {
                        notifyConnected(bEnabled)
                    }
                }, 0)
            }
        }
    }

    /**
     * Returns true only if the adapter is on and a bonded device whose address matches, ignoring
     * case, has an audio-related class. Example: "aa:bb:cc:dd:ee:ff" matches a bonded
     * "AA:BB:CC:DD:EE:FF" whose class has the AUDIO service. A null address is compared as an
     * empty string.
     */
    override fun sendCommand(command: String, address: String?): Boolean {
        val a = adapter
        if (a == null || !a.isEnabled || a.state != BluetoothAdapter.STATE_ON) {
            return false
        }
        val devices = a.bondedDevices ?: return false
        for (device in devices) {
            val da = device.address ?: ""
            if (da.equals(address ?: "", ignoreCase = true)) {
                var port: Boolean = false
                val cls = device.bluetoothClass
                if (cls != null) {
                    // Any one of these services or device classes is enough to count as an audio
                    // device.
                    port = cls.hasService(BluetoothClass.Service.RENDER) ||
                            cls.hasService(BluetoothClass.Service.AUDIO) ||
                            cls.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                            cls.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                            cls.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    // Device details are logged only while a headset is currently adopted.
                    if (port && isAvailable) {
                        logDeviceInfo(device)
                    }
                }
                if (port) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A mode change restarts SCO only while audio is not DISCONNECTED and the new mode selects a
     * different path from the one latched in legacyMode.
     */
    override fun addListener(m: AgcMode) {
        var reset = false

        synchronized(lock) {
            if (m != mode) {
                mode = m

                val legacy = isLegacyAudio

                if (state != BluetoothAudioState.DISCONNECTED && legacy != legacyMode) {
                    reset = true
                }
            }
        }

        if (reset) {
            ServiceLocator.getFileStore().log("(AUDIO) Restarting bluetooth audio")
            // stop clears started, so the earlier value is restored; the delayed start below then
            // runs only if audio had been started.
            val wasStarted = started
            stop()
            synchronized(lock) {
                started = wasStarted
            }
            // After 1000 ms, restarts only if the state is still DISCONNECTED and nothing stopped
            // audio in between.
            SeldezoBase.getInstance().postRunnable(Runnable {
                if (state == BluetoothAudioState.DISCONNECTED && started) {
                    start()
                }
            }, 1000)
        }
    }

    /**
     * Tears down the path start latched. In legacy mode the listener is told only when
     * audioManager exists; in voice mode it is always told of the move from prevState to
     * DISCONNECTED.
     */
    override fun stop() {
        var localLegacyMode: Boolean
        var localHeadset: BluetoothHeadset?
        var localDevice: BluetoothDevice?

        synchronized(lock) {
            localHeadset = headset
            localDevice = device
            started = false
            localLegacyMode = legacyMode
        }

        if (localLegacyMode) {
            val prevState = state
            state = BluetoothAudioState.DISCONNECTED

            if (audioManager != null) {
                try {
                    audioManager?.setBluetoothScoOn(false)
                } catch (ignored: Throwable) {
                }

                try {
                    audioManager?.stopBluetoothSco()
                } catch (ignored: Throwable) {
                }

                listener?.onChanged(state, prevState);
            }
        } else {
            val prevState = state
            state = BluetoothAudioState.DISCONNECTED

            if (localHeadset != null && localDevice != null) {
                try {
                    localHeadset!!.stopVoiceRecognition(localDevice)
                } catch (ignored: Throwable) {
                }
            }

            listener?.onChanged(state, prevState)
        }
    }

    /**
     * Does nothing until a headset and device are held and no profile lookup is pending;
     * CONNECTING means an attempt is already running, and CONNECTED is just reported again.
     */
    override fun start() {
        var localHeadset: BluetoothHeadset?
        var localDevice: BluetoothDevice?
        var localConnecting: Boolean
        var localLegacyMode: Boolean = false

        synchronized(lock) {
            localHeadset = headset
            localDevice = device
            started = true
            localConnecting = connecting
            // Latched here so stop and addListener later see the path that was used.
            localLegacyMode = isLegacyAudio
            legacyMode = localLegacyMode
        }

        if (localHeadset == null || localDevice == null || localConnecting) {
            return
        }

        val prevState = state
        if (prevState == BluetoothAudioState.CONNECTING) {
            return
        }

        if (prevState == BluetoothAudioState.CONNECTED) {
            listener?.onChanged(BluetoothAudioState.CONNECTED, BluetoothAudioState.CONNECTED)
            return
        }

        state = BluetoothAudioState.CONNECTING
        if (localLegacyMode) {
            AppLog.info("(AUDIO) Starting sco in legacy mode", "entry", "(AUDIO) Starting sco in legacy mode")
            if (audioManager != null) {
                try {
                    audioManager?.setBluetoothScoOn(true)
                } catch (ignored: Throwable) {
                }

                try {
                    audioManager?.startBluetoothSco()
                } catch (ignored: Throwable) {
                }

                // Legacy mode treats SCO as up after 500 ms if the state is still CONNECTING.
                SeldezoBase.getInstance().postRunnable(Runnable {
                    val prev = state
                    if (prev == BluetoothAudioState.CONNECTING) {
                        state = BluetoothAudioState.CONNECTED
                        listener?.onChanged(state, prev)
                    }
                }, 500)
            }
        } else {
            AppLog.info("(AUDIO) Starting sco in voice mode", "entry", "(AUDIO) Starting sco in voice mode")
            var started = false
            try {
                // A false result or an exception falls back to DISCONNECTED; on success the state
                // stays CONNECTING here.
                started = localHeadset!!.startVoiceRecognition(localDevice)
            } catch (ignored: Throwable) {
            }

            if (!started) {
                state = BluetoothAudioState.DISCONNECTED
                listener?.onChanged(state, prevState)
            }
        }
    }

    /**
     * Sets connected from whether SCO is usable off call and reports disabled if not. If SCO is
     * usable and no headset is held, any pending retry is cancelled and a headset profile request
     * starts, with forceStart passed on to HeadsetServiceListener.
     */
    internal fun beginConnect(forceStart: Boolean) {
        var scoAvailable = false
        if (adapter != null) {
            try {
                // Stays false when audioManager is missing or the query throws.
                scoAvailable = audioManager != null && audioManager!!.isBluetoothScoAvailableOffCall
            } catch (ignored: Throwable) {
            }

        }

        if (!scoAvailable) {
            connected = false
            state = BluetoothAudioState.DISCONNECTED
            notifyConnected(false)
        } else {
            connected = true
            synchronized(lock) {
                if (headset == null) {
                    ServiceLocator.getFileStore().log("(AUDIO) Looking for a headset")
                    cancelRetry()
                    requestHeadsetProfile(false, forceStart)
                }
            }
        }
    }

    /**
     * A connect event with no device held starts a lookup; a disconnect for the held device's
     * address drops it and reports disabled. Both cases return without onStatus, which every other
     * event gets, such as a connect while a device is already held.
     */
    internal fun handleDeviceEvent(connected: Boolean, address: String?) {
        synchronized(lock) {
            val d = device
            if (connected) {
                if (d == null) {
                    beginConnect(false)
                    return
                }
            } else {
                if (d != null) {
                    if (StringUtils.compareNullSafe(address, d!!.address) == 0) {
                        disconnectHeadset()
                        notifyConnected(false)
                        return
                    }
                }
            }
        }

        val l = listener
        l?.onStatus(connected, address)
    }

    /**
     * With fromUser set, SCO availability is checked here and any retry is cancelled if SCO is
     * missing; the call from beginConnect relies on beginConnect's own check.
     */
    internal fun requestHeadsetProfile(fromUser: Boolean, forceStart: Boolean) {
        if (fromUser) {
            var scoAvailable = false
            try {
                scoAvailable = audioManager != null && audioManager!!.isBluetoothScoAvailableOffCall
            } catch (ignored: Throwable) {
            }

            if (!scoAvailable) {
                cancelRetry()
                return
            }
        }
        // Set before the request so start waits for the reply; cleared if the adapter refuses the
        // request or the call throws, including when adapter is null.
        connecting = true
        available = true
        try {
            // The reply arrives in HeadsetServiceListener.
            if (!adapter!!.getProfileProxy(SeldezoBase.getInstance(), HeadsetServiceListener(this, forceStart, fromUser), BluetoothProfile.HEADSET)) {
                connecting = false
            }
        } catch (e: Throwable) {
            AppLog.error("(AUDIO) Failed to enumerate devices with the headset profile", "entry", "(AUDIO) Failed to enumerate devices with the headset profile", e)
            connecting = false
            cancelRetry()
        }
    }

    internal val isNotPlt: Boolean
        get() {
            synchronized(lock) {
                // A null deviceName counts as empty, so with no headset this is true.
                val nameOrEmpty = if (deviceName != null) deviceName else ""
                return !nameOrEmpty!!.contains(BLUETOOTH_PLT_M70)
            }
        }

    companion object {

        val BLUETOOTH_PLT_M70 = "PLT_M70"

        fun logDeviceInfo(device: BluetoothDevice) {
            val cls = device.bluetoothClass
            if (cls != null) {
                // The class is printed in hex after a literal "0x0"; for example, deviceClass
                // 0x404 is logged as 0x0404.
                Logger.logInfo(AppLog.builder("(AUDIO) Bluetooth device class 0x0")
                        .append(Integer.toString(cls.deviceClass, 16))
                        .append(", render: ")
                        .append(cls.hasService(BluetoothClass.Service.RENDER))
                        .append(", audio: ")
                        .append(cls.hasService(BluetoothClass.Service.AUDIO))
                        .append(", capture: ")
                        .append(cls.hasService(BluetoothClass.Service.CAPTURE))
                        .append(", transfer: ")
                        .append(cls.hasService(BluetoothClass.Service.OBJECT_TRANSFER))
                        .append(", telephony: ")
                        .append(cls.hasService(BluetoothClass.Service.TELEPHONY)).toString())
            } else {
                AppLog.info(" (AUDIO) Unknown bluetooth device", "entry", " (AUDIO) Unknown bluetooth device")
            }
        }

        // Returns the first device of the profile that is in the connected state
        @JvmStatic
        fun findConnectedHeadset(bp: BluetoothProfile?): BluetoothDevice? {
            if (bp == null) {
                return null
            }
            var devices: List<BluetoothDevice>?
            try {
                devices = bp!!.connectedDevices
            } catch (ignored: Throwable) {
                devices = null
            }

            if (devices == null) {
                return null
            }
            for (device in devices) {
                var state: Int
                try {
                    state = bp!!.getConnectionState(device)
                } catch (ignored: Throwable) {
                    state = BluetoothHeadset.STATE_DISCONNECTED
                }

                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    return device
                }
            }
            return null
        }
    }

}
