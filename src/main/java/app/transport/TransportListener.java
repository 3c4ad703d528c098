package app.transport;

import org.json.JSONObject;

/**
 * Receives data, errors, timeouts and connection lifecycle events, and answers queries about
 * running state and known remote names.
 */
public interface TransportListener
{
	void onBinaryMessage(int y, int x, byte[] data);

	void sendCommand(String text);

	void reconnectWithRetry();

	void onSleep();

	void onIdle();

	void onStatusChanged();

	void disableUdpRelay();

	boolean isRelevant(ProtocolParser text, JSONObject json);

	boolean isUdpConnected();

	boolean isActive();

	boolean isCurrentChannel(String remoteName);

	void onMessage(boolean incoming, Transport sender, ProtocolParser command, JSONObject json);

	ServerAddress getSender(ProtocolParser command, JSONObject json);

	void handleDisconnect();

	void reconnect();

	ServerAddress getCurrentUser();
}
