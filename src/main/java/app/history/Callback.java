/*
 * Hooks to send message payloads or raw data under a key, report whether a key was accepted, and
 * check whether sending is allowed.
 */
package app.history;

import app.picture.cache.RefCounted;

public interface Callback {
	void sendMessage(String key, RefCounted payload, boolean encrypted);
	void notifyState(String key, boolean accepted);
	void sendData(String key, byte[] data, boolean encrypted, String requestId);
	boolean canSend(String key, boolean today);
}
