/*
 * Adapts an error listener to two callbacks. A message goes to the session's warning handler and
 * then to onOK, both inside runOnSession. An error runs onError directly on the thread that
 * reports it.
 */
package com.seldezo.client.core;

import app.collections.ErrorListener;
import app.collections.ErrorType;

class ChannelListener implements ErrorListener {
	ChannelListener(ClientSession client, Runnable onOK, Runnable onError) {
		this.client = client;
		this.onOK = onOK;
		this.onError = onError;
	}
	
	private ClientSession client;
	private Runnable onOK;
	private Runnable onError;

	@Override
	public void onMessage(final String text) {
		client.runOnSession(new Runnable() {
			@Override
			public void run() {
				client.handleWarning(text);
				onOK.run();
			}
		});
	}
	
	@Override
	public void onError(ErrorType errorType) {
		onError.run();
	}
}
