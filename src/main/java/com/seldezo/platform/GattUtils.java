package com.seldezo.platform;

import android.bluetooth.BluetoothGattCharacteristic;

/** GATT helpers. */
final class GattUtils {
    private GattUtils() {
    }

    /** True when the characteristic can notify (rather than only indicate) its changes. */
    static boolean hasNotifyProperty(BluetoothGattCharacteristic characteristic) {
        return characteristic != null
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }
}
