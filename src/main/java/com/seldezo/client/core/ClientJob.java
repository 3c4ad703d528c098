/*
 * Background task that, every time it executes, makes the owning session's ack manager process its
 * work.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;

class ClientJob extends BackgroundTask {
	
	final ClientSession client;
	
	ClientJob(ClientSession client, String name) {
		super(name);
		this.client = client;
	}
	
	@Override
	protected void execute() {
		client.ackManager.process();
	}
}
