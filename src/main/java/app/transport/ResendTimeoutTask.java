/*
 * Timer callback holding a flag: a firing whose id equals the client's snkaFailTimerId calls
 * requestSessionKeysTimeout with it; other ids are ignored.
 */
package app.transport;

import app.collections.FlagHolder;
import app.collections.ValueHolder;

class ResendTimeoutTask extends ValueHolder {
	ResendTimeoutTask(SupernodeClient client, FlagHolder value) {
		super(value);
		this.client = client;
	}
	final SupernodeClient client;

	@Override
	public void onUpdate(long timerId) {
		if (timerId == client.snkaFailTimerId) {
			client.requestSessionKeysTimeout((FlagHolder) getValue());
		}
	}
}
