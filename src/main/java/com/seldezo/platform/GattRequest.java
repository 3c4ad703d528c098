package com.seldezo.platform;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** One GATT operation on a characteristic, as BleGattOperationQueue runs them one at a time. */
final class GattRequest implements GattConnection {
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    private final GattOperationType type;
    private final boolean enabled;

    GattRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, GattOperationType type, boolean enabled) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.type = type;
        this.enabled = enabled;
    }

    @Override
    public BluetoothGatt getGatt() {
        return gatt;
    }

    BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    GattOperationType getType() {
        return type;
    }

    /** For ENABLE_NOTIFICATION: turn notifications on (true) or off. */
    boolean isEnabled() {
        return enabled;
    }

    /** The address of the device the request is for. */
    String getAddress() {
        return gatt.getDevice() != null ? gatt.getDevice().getAddress() : null;
    }
}
