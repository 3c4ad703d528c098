package com.seldezo.core.bluetooth

/** Told what the BLE button scan finds and how the found buttons connect. */
interface BleListener {
    fun onDeviceDiscovered(address: String?, name: String?)

    fun onBluetoothStateChanged(prevState: Int, nextState: Int)

    fun onDeviceConnected(address: String?, name: String?)

    fun onDeviceDisconnected(address: String?, name: String?)

    /** Scanning for buttons failed. */
    fun onDetectionError()
}
