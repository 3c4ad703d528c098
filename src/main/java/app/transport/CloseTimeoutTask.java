/*
 * Timer callback holding a flag: a firing whose id equals the client's rlkaTimerId calls
 * closeTimeout with that flag; other ids do nothing.
 */
package app.transport;

import app.collections.FlagHolder;
import app.collections.ValueHolder;

class CloseTimeoutTask extends ValueHolder {
	CloseTimeoutTask(SupernodeClient client, FlagHolder value) {
		super(value);
		this.client = client;
	}
	final SupernodeClient client;

	@Override
	public void onUpdate(long timerId) {
		if (timerId == client.rlkaTimerId) {
			client.closeTimeout((FlagHolder) getValue());
		}
	}
}
