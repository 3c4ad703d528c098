/*
 * Keeps Bluetooth SPP client connections to paired push-to-talk buttons. checkBondedDevice filters
 * bonded devices by name and type, and the survivors are listed or offered to a caller.
 * setDefaultDevice and onDeviceChanged start connections through startClient, which registers a
 * SocketInfo in pendingDevices and an SppConnectThread in clients, both keyed by address.
 * removeClient, release and removeDevice tear these down. removeClient, setState, setDefaultDevice
 * and onDeviceChanged repost themselves to the main looper thread, and setState reports each state
 * change to listener.
 */
package com.seldezo.platform

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import app.collections.BackgroundTask
import app.collections.Callback
import app.collections.Mapper
import app.collections.StringUtils
import app.util.BufferPool
import com.seldezo.client.core.ButtonMode
import com.seldezo.client.core.Logger
import com.seldezo.platform.ptt.ProfiledButton
import com.seldezo.ui.SeldezoBase
import java.util.UUID

open class BluetoothSppManager() : AudioDeviceController {

    /**
     * Receives state events from setState and data from onDataReceived. It is set through
     * setStateCallback.
     */
    @JvmField
    var listener: DiagnosticSink? = null
    /**
     * Connection tasks keyed by device address. Because this is a map, an address has at most one
     * task.
     */
    private val clients = hashMapOf<String?, BackgroundTask>()
    /**
     * Per-device SocketInfo records, including devices queued while the adapter is off.
     * removeClient also matches plain String entries by their value.
     */
    private val pendingDevices = ArrayList<Any?>()
    private var adapter: BluetoothAdapter? = null

    companion object {
        @JvmField
        internal val sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
        /**
         * Exact device names that checkBondedDevice rejects, even when they would match its name
         * patterns.
         */
        private val buttonDeviceNames = arrayOf("NEXTAV PTT", "Dellking PTT Mic")
    }

    /**
     * Looks up the default adapter on each call until one is found, then returns the cached one.
     * It stays null when the device has no Bluetooth.
     */
    fun getAdapter(): BluetoothAdapter? {
        return adapter ?: run {
            adapter = BluetoothAdapter.getDefaultAdapter()
            adapter
        }
    }

    /**
     * Off the main thread, the work is reposted and the lock is released before that work runs.
     */
    @Synchronized private fun removeClient(address: String?) {
        // Make sure this runs on the UI thread.
        if (Thread.currentThread() !== SeldezoBase.getInstance().mainLooper.thread) {
            SeldezoBase.getInstance().postRunnable(Runnable { removeClient(address) }, 0)
            return
        }

        // A null or empty address tears down everything. Every task is cancelled, every pending
        // entry is set to state 0 and its socket closed, and both collections are emptied.
        if (Strings.isEmpty(address)) {
            for (existing in clients) {
                existing.value.cancel()
            }

            clients.clear()
            for (device in pendingDevices) {
                closeClient(device as SocketInfo)
            }

            pendingDevices.clear()
            return
        }

        val a = address!!
        val client = clients.remove(a)
        client?.cancel()

        // Only the first pending entry whose address compares equal is removed and closed. Entries
        // that are neither String nor SocketInfo compare as "".
        var i = 0
        var clientIndex = -1
        while (i < pendingDevices.size) {
            val existingAddress = when (val pendingDevice = pendingDevices[i]) {
                is String -> pendingDevice
                is SocketInfo -> pendingDevice.address
                else -> ""
            }

            if (StringUtils.compareNullSafe(existingAddress, a) == 0) {
                clientIndex = i
                break
            }

            i++
        }

        if (clientIndex >= 0) {
            val device = pendingDevices.removeAt(clientIndex)
            closeClient(device as SocketInfo)
        }
    }

    override fun setListener(list: Mapper) {
        if (getAdapter() == null) {
            return
        }

        // Passes suggestedDevices as true, so devices taken by a scanning BLE button controller
        // are skipped.
        scanBondedDevices(true, { device ->
            device as BluetoothDevice
            val address = device.address
            val name = device.name
            if (!Strings.isEmpty(address) && !Strings.isEmpty(name)) {
                // Each accepted device is offered to the mapper as a hold-to-talk ProfiledButton.
                // A true result makes it the default device and starts a connection.
                if (list.apply(ProfiledButton.create(address, name, ButtonMode.HOLD_TO_TALK, true)) as Boolean) {
                    setDefaultDevice(address)
                }
            }
        })
    }

    override fun removeDevice(device: String?) {
        removeClient(device)
    }

    /**
     * The first pending entry with a matching address decides the result. Only state 2 counts as
     * available, and an unknown address gives false.
     */
    override fun isDeviceAvailable(device: String?): Boolean {
        for (pendingDevice in pendingDevices) {
            pendingDevice as SocketInfo
            if (pendingDevice.matchesAddress(device)) {
                return pendingDevice.state == 2
            }
        }

        return false
    }

    @JvmName("setState")
    internal fun setState(device: SocketInfo?, state: Int) {
        if (device == null) {
            return
        }

        // Make sure this runs on the UI thread.
        if (Thread.currentThread() !== SeldezoBase.getInstance().mainLooper.thread) {
            SeldezoBase.getInstance().postRunnable(Runnable {
                setState(device, state)
            }, 0)
            return
        }

        // Setting the same state twice is dropped, so listener sees each change only once.
        if (device.state == state) {
            return
        }

        device.state = state
        // Events are reported only while connecting is false.
        listener?.let { diagnosticSink ->
            if (!device.connecting) {
                diagnosticSink.logEvent(device.name, device.address, state, device.secure)
            }
        }

        // Example: a device with connecting false that goes through states 1, 2, 0 reports all
        // three changes. After the 0, connecting is true, so later changes stay silent until
        // something clears the flag.
        if (device.state == 0 || device.state == 3) {
            device.connecting = true
        }
    }

    /**
     * A device in state 2 keeps its connecting flag, so its drop to 0 is reported. In any other
     * state connecting is set first, so the 0 is not reported. Errors from closing the socket are
     * swallowed.
     */
    private fun closeClient(device: SocketInfo?) {
        if (device!!.state != 2) {
            device.connecting = true
        }

        setState(device, 0)
        val socket = device.socket
        socket?.let {
            try {
                it.close()
            } catch (ignore: Throwable) {
            }
        }
    }

    /** Hands each bonded SPP PTT device to [add], as the SPP button for its name. */
    fun addPairedButtons(add: (com.seldezo.client.core.PttButton) -> Unit) {
        // Goes through getDevices(true), so the same name and type filters apply. Devices with a
        // null address are skipped, and a null name becomes "".
        for (device in getDevices(true)) {
            val address = device.address ?: continue
            add(com.seldezo.platform.ptt.ProfiledButton.create(address, device.name ?: "", com.seldezo.client.core.ButtonMode.HOLD_TO_TALK, true))
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun getDevices(suggestedDevices: Boolean): Array<AudioDeviceDescriptor> {
        // Collected into a HashSet, so the returned array has no defined order.
        val devices = HashSet<AudioDeviceDescriptor>()
        scanBondedDevices(suggestedDevices, { device ->
            device as BluetoothDevice
            devices.add(AudioDeviceDescriptor(device.name, device.address))
        })
        return devices.toTypedArray()
    }

    /**
     * Calls callback synchronously for each accepted bonded device. A per-device failure is logged
     * with the device address. A throw while reading or walking the bonded list is logged as stage
     * 1, and a null list is logged separately.
     */
    private fun scanBondedDevices(suggestedDevices: Boolean, callback: Callback) {
        val adapter = getAdapter() ?: return
        try {
            val list = adapter.bondedDevices
            if (list != null) {
                for (device in list) {
                    val error = checkBondedDevice(device, suggestedDevices, callback)
                    error?.let { err ->
                        Logger.logError("(SPP) Can't lookup a button stage 2 for " + device.address, err)
                    }
                }
            } else {
                ServiceLocator.getFileStore().error("(SPP) Can't lookup a button (no list of bt devices)", null)
            }
        } catch (t: Throwable) {
            ServiceLocator.getFileStore().error("(SPP) Can't lookup a button stage 1", t)
        }
    }

    private fun checkBondedDevice(device: BluetoothDevice, suggestedDevices: Boolean, callback: Callback): Throwable? {
        // If the name cannot be read, the device is skipped after logging. Returning null means
        // the caller logs nothing more.
        val deviceName: String = try {
            device.name ?: ""
        } catch (e: Throwable) {
            ServiceLocator.getFileStore().error("(SPP) Unable to retrieve device name", e)
            return null
        }

        // Type and suggested-device checks are only done on API 18+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // Devices of LE-only type are skipped. If the type lookup throws, the remaining
                // checks still run.
                if (device.type == BluetoothDevice.DEVICE_TYPE_LE) {
                    return null
                }
            } catch (e: Throwable) {
                ServiceLocator.getFileStore().error("(SPP) Unable to retrieve type", e)
            }

            try {
                // When suggestedDevices is set, the BLE button controller is scanning, and it
                // accepts the device, the device goes there instead of to callback. A throw here
                // is returned to the caller for logging.
                if (suggestedDevices) {
                    val su = ServiceLocator.getBleButtonController()
                    if (su != null && su.isScanning() && su.connectDevice(deviceName, device.address)) {
                        return null
                    }
                }
            } catch (ex: Throwable) {
                return ex
            }
        }

        try {
            // An exact match in buttonDeviceNames skips the device. Otherwise matching is a
            // case-sensitive prefix or substring test, except the last pattern, which ignores
            // case. Example: "Field PTT 2" is accepted through "PTT", but "field ptt" is not.
            if (BufferPool.indexOf(buttonDeviceNames, deviceName) == -1) {
                if (deviceName.startsWith("Savox") || deviceName.startsWith("SCP") || deviceName.startsWith("SHP") ||
                    deviceName.startsWith("SHM") || deviceName.startsWith("Shield") || deviceName.startsWith("Orbic") ||
                    deviceName.startsWith("Vigilite") || deviceName.startsWith("Sonim") || deviceName.startsWith("NN5") ||
                    deviceName.contains("GBH-S700") || deviceName.contains("GBH-S710") || deviceName.contains("GBH-S500") ||
                    deviceName.contains("PTT") || deviceName.contains("BTR-155") || deviceName.contains("BTH-101") ||
                    deviceName.contains("BTH-600") || deviceName.contains("BTH-300") || deviceName.contains("CODA S") ||
                    deviceName.contains("BTLMIC") || StringUtils.indexOfIgnoreCase(deviceName, "bb radio") > -1) {
                    callback.accept(device)
                }
            }

            return null
        } catch (ex: Throwable) {
            return ex
        }
    }

    override fun setDefaultDevice(device: String?) {
        // A null or empty address clears every client, not just one.
        if (Strings.isEmpty(device)) {
            removeClient(device)
            return
        }

        // Make sure this runs on the UI thread.
        if (Thread.currentThread() !== SeldezoBase.getInstance().mainLooper.thread) {
            SeldezoBase.getInstance().postRunnable(Runnable { setDefaultDevice(device) }, 0)
            return
        }

        // A matching entry in state 1 or 2 means a connection is already under way or up, so the
        // call is logged and ignored.
        for (i in 0 until pendingDevices.size) {
            val pendingDevice = pendingDevices[i] as SocketInfo?
            if (pendingDevice != null && pendingDevice.matchesAddress(device)) {
                val state = pendingDevice.state
                if (state == 2 || state == 1) {
                    val sb = StringBuilder("(SPP) ")
                    sb.append(if (Strings.isEmpty(pendingDevice.name)) "unknown" else pendingDevice.name)
                        .append(" at ").append(device).append(" is already connected (state: ")
                        .append(pendingDevice.state).append("), skip")
                    Logger.logInfo(sb.toString())
                    return
                }
            }
        }

        // With the adapter on, the connection starts at once. Otherwise the new entry is only
        // queued in pendingDevices, and a later onDeviceChanged(true, address) starts a fresh
        // client for it unless its state is 1 or 2.
        val clientInfo = SocketInfo(null)
        clientInfo.address = device
        val adapter = getAdapter()
        if (adapter != null && adapter.isEnabled && adapter.state == BluetoothAdapter.STATE_ON) {
            startClient(clientInfo)
        } else {
            pendingDevices.add(clientInfo)
        }
    }

    /**
     * Uses the empty-address path of removeClient, so everything is torn down.
     */
    override fun release() {
        removeClient(null)
    }

    @Synchronized private fun startClient(device: SocketInfo?) {
        // Clears any previous task and the first pending entry for this address before starting.
        // This happens immediately only on the main thread, because removeClient reposts
        // otherwise.
        removeClient(device!!.address)

        var found = false
        val thread: BackgroundTask?
        var existing: BackgroundTask? = null
        for (pendingDevice in pendingDevices) {
            val pendingClientInfo = pendingDevice as? SocketInfo
            if (pendingClientInfo != null && pendingClientInfo.matchesAddress(device.address)) {
                existing = clients[device.address]
                found = true
                break
            }
        }

        // The device is appended only when no pending entry for its address remains after that
        // removal.
        if (!found) {
            pendingDevices.add(device)
        }

        setState(device, 1)
        // A task starts only when clients holds none for this address. The thread is registered
        // under the address before it starts.
        if (existing == null) {
            thread = SppConnectThread(this, "BluetoothSPP Client; name = " + device.name + "; address = " + device.address, device)
            clients[device.address] = thread
            thread.start()
        }
    }

    override fun onDeviceChanged(added: Boolean, device: String?) {
        if (device == null) {
            return
        }

        if (Thread.currentThread() !== SeldezoBase.getInstance().mainLooper.thread) {
            SeldezoBase.getInstance().postRunnable(Runnable {
                onDeviceChanged(added, device)
            }, 0)
            return
        }

        // Every pending entry with the address is visited, not just the first.
        for (i in 0 until pendingDevices.size) {
            val pendingDevice = pendingDevices[i] as SocketInfo?
            if (pendingDevice != null && pendingDevice.matchesAddress(device)) {
                if (added) {
                    // When added, entries in state 1 or 2 get connected set to false, and any
                    // other state starts a new SocketInfo with the same name and address. When
                    // removed, connected is set to true.
                    when (pendingDevice.state) {
                        2, 1 -> pendingDevice.connected = false
                        else -> {
                            val clientInfo = SocketInfo(null)
                            clientInfo.name = pendingDevice.name
                            clientInfo.address = pendingDevice.address
                            startClient(clientInfo)
                        }
                    }
                } else {
                    pendingDevice.connected = true
                }
            }
        }
    }

    override fun setStateCallback(listener: DiagnosticSink) {
        this.listener = listener
    }

    /**
     * Forwards the data to listener with the address placed before the name.
     */
    fun onDataReceived(name: String?, address: String?, data: ByteArray?, length: Int) {
        listener?.logData(address, name, data, length)
    }
}
