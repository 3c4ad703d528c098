package com.seldezo.platform;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/** Connects to a BLE button's GATT server and keeps the connection in the manager. */
final class ConnectTask implements Runnable {
    private final BleButtonManager owner;
    private final BluetoothDevice device;

    ConnectTask(BleButtonManager owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        BluetoothGatt gatt = owner.connectGatt(device, false);
        if (gatt != null) {
            owner.putGatt(gatt);
        }
    }
}
