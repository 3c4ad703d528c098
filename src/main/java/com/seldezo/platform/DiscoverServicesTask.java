/*
 * Posted by BleGattCallback when a GATT link connects, it starts service discovery from the
 * owner's handler; the result arrives in BleGattCallback.onServicesDiscovered.
 */
package com.seldezo.platform;

import android.bluetooth.BluetoothGatt;

import com.seldezo.client.core.AppLog;

import java.util.List;

class DiscoverServicesTask extends SafeRunnable {
	DiscoverServicesTask(BleGattCallback ownerCallback, BluetoothGatt gatt) {
		this.ownerCallback = ownerCallback;
		this.gatt = gatt;
	}
	
	private final BleGattCallback ownerCallback;
	private final BluetoothGatt gatt;
	
	@Override
	public void execute() {
		// Stops when the owner's checkGatt rejects this gatt, so no listener or discovery work
		// runs for it.
		if (!ownerCallback.owner.checkGatt(gatt)) {
			return;
		}
		// Listeners drop their entry for this address under the listeners lock before discovery
		// begins.
		synchronized (ownerCallback.owner.listeners) {
			for (ValueSink listener : (List<ValueSink>) ownerCallback.owner.listeners) {
				listener.clearEntry(gatt.getDevice().getAddress());
			}
		}
		if (gatt.discoverServices()) {
			AppGlobals.getFileStore().logInfo(AppLog.startBuilder("(BLE) Discovering services; MAC Address = ")
					.append(gatt.getDevice().getAddress())
					.append("; name = ")
					.append(gatt.getDevice().getName()).toString());
		}
		else {
			AppGlobals.getFileStore().logError(AppLog.startBuilder("(BLE) Failed to discover services; MAC Address = ")
					.append(gatt.getDevice().getAddress())
					.append("; name = ")
					.append(gatt.getDevice().getName()).toString());
		}
		// The gatt is registered with the owner whether or not discovery could start.
		ownerCallback.owner.putGatt(gatt);
	}

}
