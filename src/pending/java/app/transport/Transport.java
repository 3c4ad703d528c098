package app.transport;

import app.collections.WaitSignal;

/**
 * Int results are status codes. In TcpTransport, 0 means success and any other value means
 * failure.
 */
public interface Transport
{
	int connect(ServerAddress target);
	int sendPacket(ProtocolParser message);
	int sendBytes(byte[] data);
	void reset();
	void disconnect();

	boolean isConnected();
	boolean isReady();

	void setListener(WaitSignal newListener);
	String getName();
	String getStatus();
	boolean isReceiveFinished();
	boolean isSendDone();
	boolean isSendFinished();
	void setTimeout(int value);
	int getTimeout();
	boolean isReceiveDone();
	String getRemoteName();
	String getDescription();
}
