/*
 * Logs Bluetooth bond-state broadcasts. When a device finishes bonding, it has the app's button
 * list rescanned and opens a connection to that address. Broadcasts that arrive before the app
 * services are initialized, or that carry no device extra, are dropped.
 */
package com.seldezo.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldezo.platform.AppServices;
import com.seldezo.platform.Strings;

import com.seldezo.client.core.AppLog;

public class BluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		if (!AppServices.isInitialized())
			return;
		String action = intent.getAction();
		// Only bond-state changes are handled; the action match ignores case, and a null action
		// simply fails the test.
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equalsIgnoreCase(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null)
				return;
			// A missing state extra reads as not bonded; a state outside the three known values
			// leaves the label null and bonded false.
			int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
			String stateString = null;
			boolean bonded = false;
			switch (state) {
			case BluetoothDevice.BOND_NONE:
				stateString = "none";
				break;
			case BluetoothDevice.BOND_BONDING:
				stateString = "bonding";
				break;
			case BluetoothDevice.BOND_BONDED:
				stateString = "bonded";
				bonded = true;
				break;
			}
			String address = device.getAddress();
			String name = device.getName();
			AppLog logger = AppServices.getLogger();
			// The name is appended with a leading space only when present, while an empty address
			// is replaced by fixed text.
			StringBuilder line = AppLog.appendAll(AppLog.builder("(Bluetooth/BLE) Bond state changed: ", stateString, " ").
				append(Strings.isEmpty(address) ? "unknown address" : address),
				Strings.isEmpty(name) ? "" : AppLog.concat(" ", name));
			logger.info(line.toString());
			if (bonded && !Strings.isEmpty(address)) {
				// A newly bonded known BLE button is added to the PTT buttons and connected.
				AppServices.getPttButtons().refreshBleButtons();
				AppServices.getBleManager().connect(address);
			}
		}
	}

}
