package com.seldezo.platform;

import android.bluetooth.BluetoothSocket;

class SocketInfo {
	public boolean connecting;
	public boolean connected;
	public BluetoothSocket socket;
	public String address;
	public String name;
	public int state = 0;
	public boolean secure;
	
	/**
	 * A connection record for address (set again by the caller once the device is known).
	 */
	SocketInfo(String address) {
		this.address = address;
	}
	
	/**
	 * A null address and an empty one compare equal.
	 */
	public boolean matchesAddress(String address) {
		String current = (this.address == null) ? "" : this.address;
		String target = (address == null) ? "" : address;
		return current.equals(target);
	}
	
}
