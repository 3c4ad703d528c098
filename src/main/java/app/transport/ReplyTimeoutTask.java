/*
 * Timer callback holding a flag: a firing whose id equals the client's snkaTimerId calls
 * requestSessionKeys with it; other ids do nothing.
 */
package app.transport;

import app.collections.FlagHolder;
import app.collections.ValueHolder;

class ReplyTimeoutTask extends ValueHolder {
	ReplyTimeoutTask(SupernodeClient client, FlagHolder value) {
		super(value);
		this.client = client;
	}
	final SupernodeClient client;

	@Override
	public void onUpdate(long timerId) {
		if (timerId == client.snkaTimerId) {
			client.requestSessionKeys((FlagHolder) getValue());
		}
	}
}
