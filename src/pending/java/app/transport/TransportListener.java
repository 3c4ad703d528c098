package app.transport;

import org.json.JSONObject;

/**
 * Receives data, errors, timeouts and connection lifecycle events, and answers queries about
 * running state and known remote names.
 */
public interface TransportListener
{
	void onData(int y, int x, byte[] data);

	void onError(String text);

	void onTimeout();

	void onStop();

	void onStart();

	void onReset();

	void onConnect();

	boolean handleCommand(ProtocolParser text, JSONObject json);

	boolean isRunning();

	boolean isActive();

	boolean isKnown(String remoteName);

	void onMessage(boolean incoming, Transport sender, ProtocolParser command, JSONObject json);

	ServerAddress resolveAddress(ProtocolParser command, JSONObject json);

	void onDisconnect();

	void onReconnect();

	ServerAddress getRelayAddress();
}
