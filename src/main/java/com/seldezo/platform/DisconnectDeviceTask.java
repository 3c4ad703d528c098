/*
 * Runnable that disconnects one BLE device through its manager, passing false for both flags of
 * disconnectGatt, unlike the unrequested-disconnect path in BleGattCallback.
 */
package com.seldezo.platform;

import android.bluetooth.BluetoothDevice;

class DisconnectDeviceTask extends SafeRunnable {

	DisconnectDeviceTask(BleButtonManager owner, BluetoothDevice device) {
		this.owner = owner;
		this.device = device;
	}
	
	private final BleButtonManager owner;
	private final BluetoothDevice device;
	
	@Override
	public void execute() {
		owner.disconnectGatt(device, false, false);
	}

}
