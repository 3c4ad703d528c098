/*
 * Common base for Bluetooth buttons: subclasses supply disconnect, connection state and signal
 * strength, and every such button passes isValid. The BLE subclass returns null from
 * getSignalStrength when it has no reading.
 */
package com.seldezo.platform.ptt;

import app.collections.Counter;
import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;

public abstract class BluetoothButtonBase extends PttButton {

	public BluetoothButtonBase(String name, String displayName, ButtonMode mode, ButtonSource type, boolean usingNameAsId) {
		super(name, displayName, mode, type, usingNameAsId);
	}

	public abstract void disconnect();
	
	public abstract boolean isConnected();

	// Optional.
	public abstract Counter getSignalStrength();
	
	@Override
	protected boolean isValid() {
		return true;
	}
	
}
