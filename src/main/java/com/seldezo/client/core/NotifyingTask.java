/*
 * Background step that flushes the session's pending acknowledgements, either encrypted or plain,
 * and closes the listener if asked to. It then calls startVox on the session when the flush
 * reports nothing left to wait for.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;
import app.collections.PlaybackController;

class NotifyingTask extends BackgroundTask {
	NotifyingTask(ClientSession owner, String name, boolean encrypted, final boolean notifyDone, final PlaybackController listener) {
		super(name);
		this.owner = owner;
		this.encrypted = encrypted;
		this.notifyDone = notifyDone;
		this.listener = listener;
	}

	final ClientSession owner;
	
	final boolean encrypted;

	@Override
	public void execute() {
		boolean keepWaiting = false;
		if (encrypted) {
			keepWaiting = owner.ackManager.flushEncrypted(null);
		} else {
			keepWaiting = owner.ackManager.flush(null);
		}
		// The listener is closed before startVox, whatever the flush returned.
		if (notifyDone && listener != null) {
			listener.close();
		}
		if (!keepWaiting) {
			owner.startVox();
		}
	}
	
	final boolean notifyDone;
	
	final PlaybackController listener;
}
