/*
 * Runs the same kind of background history space check as the channel check task, but calls
 * hasSpace(8, ...), applies no channel-type filter and does not test the channel for null.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;
import app.contacts.ContactItem;
import app.history.MessageHistory;

/**
 * Checks the message history in the background and posts onSuccess or onError.
 */
class ChannelSendTask extends BackgroundTask {
	ChannelSendTask(ClientSession client, String name, ContactItem channel, int mode,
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
		boolean hasSpace;
		// A pending login skips the history check and always counts as room.
		if (client.isLoginPending()) {
			hasSpace = true;
		} else {
			MessageHistory history = client.messageStore;
			// hasSpace is called only when a history exists and is not loaded; otherwise the
			// result is false and onError is posted.
			hasSpace = (history != null) && (!history.isLoaded()) && history.hasSpace(8, channel, mode);
		}
		callback.post(hasSpace ? onSuccess : onError);
	}	
}
