/*
 * Runs on a background thread to decide whether a channel has room in the message history, then
 * hands the matching success or error runnable to the dispatcher. A pending login counts as room.
 * Otherwise, it checks hasSpace(2, ...) only for a channel of type 0 whose history exists and is
 * not yet loaded.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;
import app.contacts.ContactItem;
import app.history.MessageHistory;

class ChannelCheckTask extends BackgroundTask {
	ChannelCheckTask(ClientSession client, String name, ContactItem channel, int mode,
			Dispatcher callback, Runnable onSuccess, Runnable onError) {
		super(name);
		this.client = client;
		this.channel = channel;
		this.mode = mode;
		this.callback = callback;
		this.onSuccess = onSuccess;
		this.onError = onError;
	}
	
	private final ClientSession client;
	private final ContactItem channel;
	private final int mode;
	private final Dispatcher callback;
	private final Runnable onSuccess;
	private final Runnable onError;
	
	@Override
	public void execute() {
		// Stays false for a null channel, a missing or already loaded history, or a channel type
		// other than 0, so each of those cases posts onError.
		boolean hasSpace = false;
		if (channel != null) {
			if (client.isLoginPending()) {
				hasSpace = true;
			} else {
				MessageHistory history = client.messageStore;
				if ((history != null) && (!history.isLoaded()) && (channel.getType() == 0)) {
					hasSpace = history.hasSpace(2, channel, mode);
				}
			}
		}
		callback.post(hasSpace ? onSuccess : onError);
	}	
}
