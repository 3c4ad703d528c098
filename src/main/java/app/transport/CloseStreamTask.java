/*
 * Background task that closes the connection given at construction when it runs.
 */
package app.transport;

import app.collections.BackgroundTask;

class CloseStreamTask extends BackgroundTask {
	CloseStreamTask(SupernodeClient client, String name, Connection stream) {
		super(name);
		this.stream = stream;
	}

	@Override
	public void execute() {
		stream.close();
	}

	final Connection stream;
}
