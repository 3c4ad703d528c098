/*
 * Background step that resets the session's acknowledgement state when the outgoing queue is empty
 * or still starts with the expected message, then closes the listener if asked to.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;
import app.collections.PlaybackController;

class ConversationTask extends BackgroundTask {

	ConversationTask(ClientSession owner, String name, OutgoingMessage expectedHead, boolean notifyDone, final PlaybackController listener) {
		super(name);
		this.owner = owner;
		this.expected = expectedHead;
		this.notifyDone = notifyDone;
		this.listener = listener;
	}

	final ClientSession owner;
	
	final OutgoingMessage expected;

	@Override
	protected void execute() {
		OutgoingMessage head = owner.outgoingMessages.peek();
		// This is a reference comparison, so a different message at the front leaves the ack state
		// untouched.
		if (head == null || head == expected) {
			owner.ackManager.reset();
		}
		if (notifyDone && listener != null) {
			listener.close();
		}
	}
	
	final boolean notifyDone;
	
	final PlaybackController listener;
}
