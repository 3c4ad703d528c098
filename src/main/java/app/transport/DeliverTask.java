/*
 * Background task that runs the client's processIncomingLoop when executed, passing along the
 * wake-lock flag given at construction.
 */
package app.transport;

import app.collections.BackgroundTask;
import app.collections.FlagHolder;

class DeliverTask extends BackgroundTask {
	DeliverTask(SupernodeClient client, String name, FlagHolder usingWakeLock) {
		super(name);
		this.client = client;
		this.usingWakeLock = usingWakeLock;
	}

	@Override
	public void execute() {
		client.processIncomingLoop(usingWakeLock);
	}

	final SupernodeClient client;
	final FlagHolder usingWakeLock;
}
