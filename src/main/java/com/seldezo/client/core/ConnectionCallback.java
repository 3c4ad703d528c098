/*
 * Callbacks for a connection being established and lost.
 */
package com.seldezo.client.core;

public interface ConnectionCallback {
	void onConnected();
	void onDisconnected();
}
