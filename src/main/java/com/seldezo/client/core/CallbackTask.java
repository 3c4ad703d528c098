/*
 * Passes each connection-quality change to the session it was built with, as notification code 112
 * through the shared helper.
 */
package com.seldezo.client.core;

import app.helpers.Outlined;
import app.transport.ConnectionQualityMonitor;

class CallbackTask extends ConnectionQualityMonitor {
	final ClientSession client;
	
	CallbackTask(ClientSession client) {
		this.client = client;
	}

	@Override
	public void notifyQualityChanged() {
		Outlined.notifyClient(112, client);
	}	
}
