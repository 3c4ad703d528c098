package com.seldezo.platform;

import android.bluetooth.BluetoothGatt;

/** A connection to a BLE device's GATT server. */
interface GattConnection {
    BluetoothGatt getGatt();
}
