/*
 * Callbacks for a connection's readiness and device name, its enabled flag, its closing and its
 * audio state changes.
 */
package com.seldezo.platform;

public interface ConnectionListener {
	void onStatus(boolean ready, String deviceName);
	void onEnabledChanged(boolean enabled);
	void onClosed();
	void onChanged(BluetoothAudioState oldState, BluetoothAudioState newState);
}
