package com.seldezo.platform.buttons;

import com.seldezo.pttbuttons.BluetoothButtonConnection;

/** A Bluetooth SPP PTT button (ProfiledButton); its id is the device's MAC address. */
public interface BluetoothChannel {
	String getId();

	boolean isConnected();

	/** The link to the device in the SPP button service. */
	BluetoothButtonConnection getConnection();
}
