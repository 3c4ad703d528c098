/*
 * Callback that discards every notification and data delivery, while canSend always returns true,
 * so callers such as EntryWriteAction go ahead.
 */
package app.history;

import app.picture.cache.RefCounted;

public class NoOpListener implements Callback {

	@Override
	public void sendMessage(String id, RefCounted rc, boolean isHighRes) {
	}

	@Override
	public void notifyState(String key, boolean accepted) {
	}

	@Override
	public void sendData(String key, byte[] data, boolean encrypted, String requestId) {
	}

	@Override
	public boolean canSend(String id, boolean isHighRes) {
		return true;
	}
}
