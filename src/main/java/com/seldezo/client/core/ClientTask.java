/*
 * Background task whose every execution runs the process step of the session's ack manager.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;

class ClientTask extends BackgroundTask {
	final ClientSession client;

	ClientTask(ClientSession _client, String name) {
		super(name);
		client = _client;
	}

	@Override
	protected void execute() {
		client.ackManager.process();
	}
}
