package com.seldezo.platform.buttons;

import com.seldezo.pttbuttons.BleButtonConnection;

/** A Bluetooth LE PTT button (BluetoothLePttButton); its id is the device's MAC address. */
public interface BleChannel {
	String getId();

	/** The link to the device, read from the BLE button controller. */
	BleButtonConnection getConnection();
}
