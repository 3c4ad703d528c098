/*
 * Passes every request event it receives straight to the ClientSession given at construction,
 * through its requestReceived method.
 */
package com.seldezo.client.core;

import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.RequestListener;

class ProtocolEventForwarder implements RequestListener {
	ProtocolEventForwarder(ClientSession client) {
		this.client = client;
	}

	final ClientSession client;

	@Override
	public void onRequest(Event request) {
		client.requestReceived(request);
	}
}
