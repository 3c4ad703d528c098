package com.seldezo.client.core;

public interface StateListener3 {
	/**
	 * Called with the new connecting state on each change.
	 */
	void onStateChanged(boolean isConnecting);
}
