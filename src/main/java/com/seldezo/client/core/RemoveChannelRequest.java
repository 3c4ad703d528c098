/*
 * Asks the primary server to delete a channel by sending a remove_channel command over TCP that
 * carries the channel name and the protocol version. Only one packet is queued, and none if no
 * primary server is known. The body is signed with the connection's session key, and for
 * non-secure targets also with the client's channel verifier. The response sets succeeded or
 * errorMessage, and for protocol versions above 1 also the server timestamp.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.client.core.AppLog;

import org.json.JSONObject;

/**
 * This request implements the sn "remove_channel" command.
 */
public class RemoveChannelRequest extends RequestLoop
{
	/**
	 * Creates and starts the request.
	 * 
	 * @param session
	 * The current core session.
	 * 
	 * @param name
	 * The name of the channel to remove.
	 */
	public RemoveChannelRequest(ClientSession session, String name)
	{
		super(session);
		this.name = name;
		ServerAddress primary = client.getServers().getPrimary();
		if (primary != null)
		{
			requests.add(new Packet(new ServerAddress(primary)));
		}
	}

	private String name;
	/**
	 * Captured once at construction and sent as the v field of the body.
	 */
	private int version = LoginServerConnector.getProtocolVersion();
	private long serverTimestamp;
	private boolean succeeded;
	private String errorMessage;

	/**
	 * @return
	 * <code>true</code> if the request succeeded.
	 */
	public boolean isSucceeded()
	{
		return succeeded;
	}

	/**
	 * @return
	 * The "clts" value returned by the server, or -1 if the server did not return it.
	 */
	public long getServerTimestamp()
	{
		return serverTimestamp;
	}

	/**
	 * @return
	 * The protocol version sent with the request.
	 */
	public int getVersion()
	{
		return version;
	}

	// implements RequestLoop
	@Override
	protected Transport createConnection(Packet targetPacket)
	{
		return new TcpTransport();
	}

	// implements RequestLoop
	@Override
	protected byte[] buildRequest(Packet packet)
	{
		if (packet == null) return null;
		if (packet.connection == null)
		{
			errorMessage = "no connection";
			return null;
		}
		// Secure targets are signed with no verifier. Other targets need the channel verifier;
		// without one no packet is built and errorMessage becomes can't encode.
		if (packet.target.isSecure())
		{
			return MessageBuilder.buildSignedPacket(true, buildRemoveChannelBody(name, version),
				hostName, packet.connection.getSessionId(), packet.connection.getSessionKey(), accountName,
				null, null, null, null, null, false);
		}
		Verifier key = client.getChannelVerifier();
		if (key == null)
		{
			errorMessage = "can't encode";
			return null;
		}
		return MessageBuilder.buildSignedPacket(true, buildRemoveChannelBody(name, version),
			hostName, packet.connection.getSessionId(), packet.connection.getSessionKey(), accountName, null, null, null, null, key, false);
	}

	// implements RequestLoop
	@Override
	protected void onResponse(Packet packet)
	{
		JSONObject reply = null;
		if ((packet.response != null) && (packet.response.getType() == 0))
		{
			try
			{
				reply = new JSONObject(packet.response.getLength());
				// The null default is returned when error is absent, so the presence of an error
				// key marks failure.
				String error = reply.optString("error", null);
				if (error != null)
				{
					errorMessage = error;
				}
				else if (version > 1)
				{
					// For version 2 or higher, clts is read with -1 as the default. A missing clts
					// still counts as success but leaves errorMessage set, so callers may see
					// both.
					serverTimestamp = reply.optLong("clts", -1);
					if (serverTimestamp < 0)
					{
						errorMessage = "sn didn't return clts";
					}
					succeeded = true;
				}
				else
				{
					succeeded = true;
				}
			}
			catch (Throwable ex)
			{
				errorMessage = AppLog.describeError(ex, new StringBuilder(), "; ");
			}
		}
		else
		{
			errorMessage = "unrecognized response";
		}
		// finished is set after every response, whether it parsed or not, while send and read
		// errors set done instead before deferring to RequestLoop.
		finished = true;
	}

	@Override
	protected void onSendError(Packet packet)
	{
		done = true;
		AppLog.logEvent("failed to send", "entry", "failed to send", (Throwable)null);
		super.onSendError(packet);
	}

	@Override
	protected void onReadError(Packet packet)
	{
		done = true;
		AppLog.logEvent("failed to read", "entry", "failed to read", (Throwable)null);
		super.onReadError(packet);
	}

	// implements RequestLoop
	@Override
	protected int timeoutMillis()
	{
		return 5000;
	}

	/**
	 * For name ab and version 2 this yields {"command":"remove_channel","v":2,"name":"ab"}. The
	 * name is escaped through JSONObject.quote, and the parameter named timestamp carries the
	 * protocol version.
	 */
	private static byte[] buildRemoveChannelBody(String name, long timestamp)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("remove_channel");
		sb.append("\",\"");
		sb.append("v");
		sb.append("\":");
		sb.append(timestamp);
		sb.append(",\"");
		sb.append("name");
		sb.append("\":");
		sb.append(JSONObject.quote(name));
		sb.append("}");
		return StringUtils.toUtf8(sb.toString());
	}
}
