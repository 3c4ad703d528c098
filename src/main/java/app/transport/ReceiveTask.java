/*
 * Background task that runs the client's processIncoming when executed, passing along the
 * wake-lock flag given at construction.
 */
package app.transport;

import app.collections.BackgroundTask;
import app.collections.FlagHolder;

class ReceiveTask extends BackgroundTask {
	ReceiveTask(SupernodeClient client, String name, FlagHolder usingWakeLock) {
		super(name);
		this.client = client;
		this.usingWakeLock = usingWakeLock;
	}

	@Override
	public void execute() {
		client.processIncoming(usingWakeLock);
	}

	final SupernodeClient client;
	final FlagHolder usingWakeLock;
}
