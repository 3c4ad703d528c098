package com.seldezo.platform

import android.content.Context
import android.hardware.input.InputManager
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import com.seldezo.platform.input.InputDevices
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the input devices attached to the phone (Bluetooth or USB keyboards and PTT keys):
 * each one added, removed or changed is written to the log and told to the listeners, so the PTT
 * input can take keys from a device attached later.
 */
class DeviceMonitor private constructor() : InputManager.InputDeviceListener {

    fun interface Listener {
        fun onInputDevicesChanged()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private var inputManager: InputManager? = null
    private var started = false
    @Volatile
    private var enabled = true

    /** While disabled (the service is stopped) changes are still logged but not told to the listeners. */
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    private fun changed() {
        if (enabled) listeners.forEach { it.onInputDevicesChanged() }
    }

    fun init(context: Context) {
        if (inputManager == null) {
            inputManager = context.applicationContext.getSystemService(Context.INPUT_SERVICE) as InputManager?
        }
    }

    /** Starts listening (once); init must have run, else the app context is used. */
    fun start() {
        if (started) return
        if (inputManager == null && AppServices.hasAppContext()) init(AppServices.appContext)
        val manager = inputManager ?: return
        started = true
        manager.registerInputDeviceListener(this, Handler(Looper.getMainLooper()))
        for (device in InputDevices.externalKeyDevices()) {
            AppServices.logger().logInfo("Input device attached: " + InputDevices.describe(device))
        }
    }

    fun stop() {
        if (!started) return
        started = false
        inputManager?.unregisterInputDeviceListener(this)
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onInputDeviceAdded(deviceId: Int) {
        val device = InputDevice.getDevice(deviceId)
        AppServices.logger().logInfo("Input device added: " + (device?.let { InputDevices.describe(it) } ?: "id $deviceId"))
        changed()
    }

    override fun onInputDeviceRemoved(deviceId: Int) {
        AppServices.logger().logInfo("Input device removed: id $deviceId")
        changed()
    }

    override fun onInputDeviceChanged(deviceId: Int) {
        changed()
    }

    companion object {
        private val instance = DeviceMonitor()

        @JvmStatic
        fun get(): DeviceMonitor = instance

        @JvmStatic
        fun getInstance(): DeviceMonitor = instance
    }
}
