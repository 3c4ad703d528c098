/*
 * A Bluetooth LE button that looks up the BLE button controller from AppGlobals on every call and
 * passes its own id to disconnect it, check its connection and read its signal. With no controller
 * registered, disconnect does nothing, isConnected is false and the signal strength is null.
 * Unlike most buttons here it is identified by id, not by name.
 */
package com.seldezo.platform.ptt;

import app.collections.Counter;
import com.seldezo.client.core.ButtonMode;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.PlatformAudioController;

public class BluetoothLePttButton extends BluetoothButtonBase implements com.seldezo.platform.buttons.BleChannel {

	/** The link to the device, read from the BLE button controller on each use. */
	@Override
	public com.seldezo.pttbuttons.BleButtonConnection getConnection() {
		// A new connection object is built from the id on each call, so separate calls do not
		// share an instance.
		return new com.seldezo.pttbuttons.BleButtonConnection(getId());
	}

	public BluetoothLePttButton(String name, String displayName, ButtonMode mode, boolean usingNameAsId) {
		super(name, displayName, mode, ButtonSource.BluetoothLE, usingNameAsId);
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public boolean usesNameAsId() {
		return false;
	}

	@Override
	public void disconnect() {
		PlatformAudioController audioHandler = AppGlobals.getBleButtonController();
		if (audioHandler != null) {
			audioHandler.disconnectDevice(getId());
		}
	}

	@Override
	public boolean isConnected() {
		PlatformAudioController audioHandler = AppGlobals.getBleButtonController();
		return audioHandler != null && audioHandler.isDeviceConnected(getId());
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public Counter getSignalStrength() {
		// Convert signal strength to 0-4.
		PlatformAudioController audioHandler = AppGlobals.getBleButtonController();
		Counter d = (audioHandler != null) ? audioHandler.getRssi(getId()) : null;
		if (d == null) {
			return null;
		}
		int signalStrength = d.getCount();
		// The raw reading is bucketed into 0 to 4: -50 or higher gives 4, -60 gives 3, -80 gives
		// 2, -90 gives 1, and -95 or lower gives 0, because each later test is a strict
		// greater-than.
		if (signalStrength >= -50) {
			return new Counter(4);
		}
		if (signalStrength > -75) {
			return new Counter(3);
		}
		if (signalStrength > -85) {
			return new Counter(2);
		}
		if (signalStrength > -95) {
			return new Counter(1);
		}
		return new Counter(0);
	}
	
}
