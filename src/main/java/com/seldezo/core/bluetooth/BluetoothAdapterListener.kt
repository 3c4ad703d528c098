package com.seldezo.core.bluetooth

/** Connection changes of Bluetooth devices (headsets, BLE buttons) as the adapter reports them. */
interface BluetoothAdapterListener {
    fun onBluetoothConnected(address: String?, name: String?)

    fun onDeviceUpdated(address: String?, name: String?)
}
