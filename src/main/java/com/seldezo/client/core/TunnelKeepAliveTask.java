/*
 * Sends a message_ka keep-alive for one message id to a single tunnel address over TCP or UDP and
 * records whether the peer confirmed it. A null address queues nothing. Every outcome that ends
 * without an ack is logged with the contact, the transport and the address.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;

import org.json.JSONObject;

public class TunnelKeepAliveTask extends RequestLoop {
	public TunnelKeepAliveTask(ClientSession owner, ContactItem contact, ServerAddress addr, boolean tcp, int messageId) {
		super(owner);

		this.contact = contact;
		this.messageId = messageId;
		this.tcp = tcp;
		if (addr != null) {
			Packet packet = new Packet();
			packet.target = addr;
			requests.add(packet);
		}
	}

	private ContactItem contact;

	private int messageId;

	private boolean tcp;

	private boolean acked; 
	
	@Override
	protected int timeoutMillis() {
		return 5000;
	}
	
	@Override
	protected Transport createConnection(Packet packet) {
		// Uses the same types as a single-target disconnect: 3 for TCP and 2 for UDP.
		return createParser(tcp ? 3 : 2);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet != null) {
			Transport connection = packet.connection;
			if (connection != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("{\"");
				sb.append("command");
				sb.append("\":\"");
				sb.append("message_ka");
				sb.append("\",\"");
				sb.append("message_id");
				sb.append("\":");
				// The id is a bare number, for example {"command":"message_ka","message_id":42}.
				sb.append(messageId);
				sb.append("}");
				String payload = sb.toString();
				byte[] data = StringUtils.toUtf8Bytes(payload);
				return MessageBuilder.buildPacket(false, data, hostName, connection.getVersion(), connection.getSequence(), true, accountName, client.getSessionToken(), null, null, null, null, null, false);
			}
		}
		return null;
	}

	@Override
	protected void onResponse(Packet packet) {
		// error is refined as parsing proceeds: first invalid response, then invalid json, then
		// the server's error field. It is logged only when no ack was set.
		String error = "invalid response";
		ProtocolParser pp = packet.response;
		if (pp != null && pp.getType() == 0) {
			error = "invalid json";
			try {
				JSONObject obj = new JSONObject(pp.getLength());
				String status = obj.optString("status");
				// status must equal success, ignoring case. A missing status reads as an empty
				// string and fails.
				if (status.equalsIgnoreCase("success")) {
					acked = true;
					// This value is never logged, because acked is now true.
					error = "unknown";
				} else {
					error = obj.optString("error", "");
				}
			} catch (Throwable ex) {
			}
		}
		if (!acked) {
			ClientLog.logWarning("Failed to send tunnel ka [" + messageId + "] to " + contact + " (" + (tcp ? "TCP " : "UDP ") + packet.target + "; " + error + ")");
		}
	}	

	@Override
	protected void onSendError(Packet packet) {
		ClientLog.logWarning("Failed to send tunnel ka [" + messageId + "] to " + contact + " (" + (tcp ? "TCP " : "UDP ") + packet.target + ", send error)");
		super.onSendError(packet);
	}

	@Override
	protected void onReadError(Packet packet) {
		ClientLog.logWarning("Failed to send tunnel ka [" + messageId + "] to " + contact + " (" + (tcp ? "TCP " : "UDP ") + packet.target + ", read error)");
		super.onReadError(packet);
	}

	public boolean isAcked() {
		return acked;
	}
}
