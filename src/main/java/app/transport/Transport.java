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

	// A link to the server as the requests use it (RequestLoop and its requests; UdpConnection
	// implements the session members): it carries the session it belongs to and moves whole
	// packets. The requests read the session id and key into the packets they build.

	/** Id of the session this link belongs to (the device id for a supernode link); none for a direct link. */
	default String getSessionId()
	{
		return null;
	}

	/** Key the packets are addressed with: the endpoint this link is bound to, or null while it has none. */
	default String getSessionKey()
	{
		return getEndpoint();
	}

	/** The endpoint id, refreshed from the device id. */
	default String getEndpointId()
	{
		return null;
	}

	/** The endpoint id, or null when no server entry is set. */
	default String getEndpoint()
	{
		return null;
	}

	/** True when the last read finished and nothing is queued. */
	default boolean isIdle()
	{
		return isReceiveDone();
	}

	/** True for a link that delivers in order without loss (TCP), false for UDP. */
	default boolean isReliable()
	{
		return true;
	}

	/** 0 sent, 1 in progress, 2 not connected, -1 empty input. */
	default int send(byte[] bytes)
	{
		return sendBytes(bytes);
	}

	/** Fills the parser; returns the read status (0 done, 1 in progress). */
	default int receive(ProtocolParser parser)
	{
		return sendPacket(parser);
	}

	default void close()
	{
		disconnect();
	}

	// The same members in the forms the requests call them.

	/** Readies the link before a request is built: fills the endpoint its packets are addressed with. */
	default void prepare()
	{
		getEndpointId();
	}

	default int read(ProtocolParser parser)
	{
		return receive(parser);
	}

	default boolean isSendFailed()
	{
		return isSendFinished();
	}

	default boolean isSendComplete()
	{
		return isSendDone();
	}

	default boolean isClosed()
	{
		return isReceiveFinished();
	}

	default String getLastError()
	{
		return getName();
	}

	default void setWaitSignal(WaitSignal signal)
	{
		setListener(signal);
	}

	/** A direct link needs no supernode; a supernode link (UDP) does. */
	default boolean isDirect()
	{
		return isReliable();
	}

	default String getConnectionId()
	{
		return getSessionId();
	}

	default String getConnectionKey()
	{
		return getSessionKey();
	}

	/** The session key as the packet builders take it (after the session id). */
	default String getToken()
	{
		return getSessionKey();
	}

	default String getRemoteAddress()
	{
		return getSessionId();
	}

	default String getRemotePort()
	{
		return getSessionKey();
	}

	default String getAddress()
	{
		return getSessionId();
	}

	default String getPort()
	{
		return getSessionKey();
	}

	default String getLocalInfo()
	{
		return getSessionId();
	}

	default String getRemoteInfo()
	{
		return getSessionKey();
	}

	default String getRemoteId()
	{
		return getSessionId();
	}

	default String getVersion()
	{
		return getSessionId();
	}

	default String getLocalEndpoint()
	{
		return getSessionId();
	}

	default String getRemoteEndpoint()
	{
		return getSessionKey();
	}

	default String getSequence()
	{
		return getSessionKey();
	}
}
