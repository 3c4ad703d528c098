/*
 * Callbacks for connection changes (transport, state, address, name), errors, section selection,
 * and start, stop, ready, refresh and close signals.
 */
package com.seldezo.sdk;

public interface SdkEventListener {

	void onConnectionStateChanged(Transport transport,
		ConnectionState state,
		String address,
		String name);

	void onError();

	void onReady();

	void onRefresh();

	void onSectionSelected(ContactSection section);

	void onStarted();

	void onStopped();

	void onClosed();
}
