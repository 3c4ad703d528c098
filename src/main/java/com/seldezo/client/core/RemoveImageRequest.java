/*
 * Deletes one image by id from a list of servers, trying them one at a time over TCP. Each server
 * name becomes an address that takes the secure flag and label of the client's primary server and
 * is held in pendingImages; sendNextImage moves the first one into requests. A connect, send or
 * read error moves on to the next server. Any response, good or bad, is recorded without queuing
 * another. isRemoved reports whether a response confirmed the removal.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.platform.ObjectList;

import org.json.JSONObject;

/**
 * This request implements the "remove_image" server command.
 */
public class RemoveImageRequest extends RequestLoop
{
	public RemoveImageRequest(ClientSession session, String[] servers, String id)
	{
		super(session, SecondaryEndpoint.current());
		imageId = id;
		if ((servers != null) && (servers.length > 0))
		{
			ServerAddress primary = client.getServers().getPrimary();
			pendingImages.trimTo(servers.length - 1);
			for (int i = 0; i < servers.length; i++)
			{
				String s = servers[i];
				ServerAddress sa = new ServerAddress(s, primary.isSecure(), primary.getLabel());
				pendingImages.add(sa);
			}
		}
		// Only the first server is queued here; with a null or empty server array nothing is
		// queued.
		sendNextImage();
	}

	private final ItemList pendingImages = new ObjectList();
	private final String imageId;

	private boolean removed = false;

	// implements RequestLoop
	@Override
	protected Transport createConnection(Packet packet)
	{
		return new TcpTransport();
	}

	// implements RequestLoop
	@Override
	protected byte[] buildRequest(Packet packet)
	{
		if ((packet == null) || (packet.connection == null)) return null;
		// Secure targets are signed without a verifier and non-secure ones with the client's
		// security verifier; imageId goes to the packet builder as well as into the body.
		if (packet.target.isSecure())
		{
			return MessageBuilder.buildSignedPacket(false, buildRemoveImageBody(imageId), hostName,
				packet.connection.getSessionId(), packet.connection.getSessionKey(), accountName, null, null, null, imageId, null, false);
		}
		Verifier key = client.getSecurity().getVerifier();
		return MessageBuilder.buildSignedPacket(false, buildRemoveImageBody(imageId), hostName,
			packet.connection.getSessionId(), packet.connection.getSessionKey(), accountName, null, null, null, imageId, key, false);
	}

	// implements RequestLoop
	@Override
	protected void onConnectError(Packet packet)
	{
		sendNextImage();
	}

	@Override
	protected void onReadError(Packet packet)
	{
		sendNextImage();
	}

	@Override
	protected void onSendError(Packet packet)
	{
		sendNextImage();
	}

	// implements RequestLoop
	@Override
	protected void onResponse(Packet packet)
	{
		String error;
		// This local flag shadows the field, which is only ever set to true here, so a confirmed
		// removal is never undone.
		boolean removed = false;

		if ((packet.response != null) && (packet.response.getType() == 0))
		{
			try
			{
				JSONObject info = new JSONObject(packet.response.getLength());
				error = info.optString("error", "");
				if (error.length() != 0)
				{
					error = "server error [" + error + "]";
					// Error replies and unreadable responses set done, while a successful reply
					// leaves it unchanged.
					done = true;
				}
				else
				{
					removed = true;
					error = null;
				}
			}
			catch (Throwable ex)
			{
				done = true;
				error = "invalid json [" + packet.response.getLength() + "]";
			}
		}
		else
		{
			done = true;
			error = "invalid response [" +
				((packet.response != null) ? packet.response.getLength() : "") +
				"]";
		}
		if (error != null) Logger.logWarning("Failed to remove picture (" + error + ")");
		if (removed) this.removed = true;
	}

	public boolean isRemoved()
	{
		return removed;
	}

	// implements RequestLoop
	@Override
	protected int timeoutMillis()
	{
		return 5000;
	}

	private boolean sendNextImage()
	{
		// Returns false when requests is null or no servers remain. Otherwise it queues the first
		// pending address and drops it from pendingImages, so each server is tried at most once.
		if (requests == null) return false;

		if (pendingImages.empty())
		{
			return false;
		}

		requests.add(new Packet((ServerAddress)pendingImages.get(0)));
		pendingImages.remove(0);
		return true;
	}

	/**
	 * For id x1 this yields {"command":"remove_image","id":"x1"}.
	 */
	public static byte[] buildRemoveImageBody(String id)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{\"command\":");
		sb.append("\"remove_image\"");
		sb.append(",\"id\":");
		sb.append(JSONObject.quote(id));
		sb.append("}");
		return StringUtils.toUtf8(sb.toString());
	}
}
