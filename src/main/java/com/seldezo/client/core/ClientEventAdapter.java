/*
 * Maps alert events onto the session: any level change clears acknowledgements, and any state
 * change shows the message error alert.
 */
package com.seldezo.client.core;

class ClientEventAdapter implements AlertSentListener {
	final ClientSession client;
	
	ClientEventAdapter(ClientSession client) {
		this.client = client;
	}

	@Override
	public void onLevelChanged(int level) {
		client.clearAcks();
	}

	@Override
	public void onStateChanged(boolean state) {
		client.showMessageErrorAlert();
	}
}
