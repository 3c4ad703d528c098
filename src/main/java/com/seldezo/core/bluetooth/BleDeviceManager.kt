package com.seldezo.core.bluetooth

/** The BLE buttons screen's view of BLE: scanning for buttons and connecting one. */
interface BleDeviceManager {
    /** Bluetooth is switched on. */
    fun isEnabled(): Boolean

    /** The device has Bluetooth LE. */
    fun isBleSupported(): Boolean

    fun addListener(listener: BleListener)

    fun removeListener(listener: BleListener)

    fun startScan()

    fun stopScan()

    fun connect(address: String)

    /** The addresses of the BLE buttons already set up, which the scan does not offer again. */
    fun updateKnownDevices(addresses: List<String>)
}
