/*
 * Sends one message_pause command for a tunnel to a given address in UDP or TCP mode. The JSON
 * body is wrapped by MessageBuilder with the connection's session key and id. A reply whose error
 * field is empty marks the tunnel paused and calls notifyPaused on the first success only. An
 * error text of "lost packets" sets a flag that stays set. Without an address no packet is queued,
 * and the loop finishes on its first pass.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;
import app.collections.StringUtils;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class TunnelPauseCommand extends RequestLoop {
	protected ContactItem tunnel;
	protected String uid;
	protected boolean udp;
	protected int tunnelId;
	protected int size;
	private boolean paused;
	private boolean lostPackets;

	public TunnelPauseCommand(ClientSession client, ContactItem tunnel,
			ServerAddress address, boolean udp, String uid, int tunnelId, int size) {
		super(client);
		this.tunnel = tunnel;
		this.uid = uid;
		this.udp = udp;
		this.tunnelId = tunnelId;
		this.size = size;
		
		if (address != null) {
			Packet packet = new Packet();
			packet.target = address;
			requests.add(packet);
		}
	}
	
	@Override
	protected Transport createConnection(Packet packet) {
		// Connection mode is 3 when udp is set and 2 otherwise.
		return createParser(udp ? 3 : 2);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		// Returning null fails the packet as a send error.
		if (packet == null || this.tunnel == null) {
			return null;
		}
		Transport connection = packet.connection;
		if (connection == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("message_pause");
		sb.append("\"");

		// The uid field is omitted when it is empty. Example: uid "u1" and size 512 give
		// {"command":"message_pause","uid":"u1","size":512}.
		if (!MediaUtils.isEmpty(uid)) {
			sb.append(",\"");
			sb.append("uid");
			sb.append("\":");
			sb.append(JSONObject.quote(uid));
		}
		sb.append(",\"");
		sb.append("size");
		sb.append("\":");
		sb.append(size);
		
		sb.append("}");
		return MessageBuilder.build(false, StringUtils.toUtf8Bytes(sb.toString()), hostName, connection.getSessionKey(), connection.getSessionId(), true, accountName, client.getCurrentUsername(), null, null, null, null, null, false);
	}
	
	@Override
	protected void onResponse(Packet packet) {
		// A non-JSON response type leaves "unknown error", and a parse failure leaves "invalid
		// json". Otherwise the reply's error field decides, and a missing field counts as empty,
		// which means success.
		String errorMessage = "unknown error";
		ProtocolParser parser = packet.response;
		if (parser == null || parser.getType() != 0) {
			errorMessage = "unknown error";
		}
		else {
			errorMessage = "invalid json";
			try {
				JSONObject obj = new JSONObject(parser.getLength());
				errorMessage = obj.optString("error", "");
			}
			catch (Throwable ex) {
			}
		}
		if (MediaUtils.isEmpty(errorMessage)) {
			AppLog.log(new StringBuilder("Sent tunnel pause [").append(this.tunnelId).append("] to ").append(this.tunnel).append(" (").append(!this.udp ? "UDP " : "TCP "), packet.target, ")");
			// paused is set only after this check, so notifyPaused runs on the first successful
			// reply alone.
			if (!this.paused) {
				notifyPaused();				
			}
			paused = true;
		}
		else {
			// Once set, lostPackets stays true for later replies.
			this.lostPackets = this.lostPackets || errorMessage.equalsIgnoreCase("lost packets");
			Logger.logWarning("Failed to send tunnel pause [" + this.tunnelId + "] to " + this.tunnel + " (" + (!this.udp ? "UDP " : "TCP ") + packet.target + ", " + errorMessage + ")");
		}
	}

	@Override
	protected int timeoutMillis() {
		// Together with the base class's extra 10000 ms, a reply must arrive within 15 s of the
		// send completing.
		return 5000;
	}

	@Override
	protected void onReadError(Packet packet) {
		Logger.logWarning("Failed to send tunnel pause [" + this.tunnelId + "] to " + this.tunnel + " (" + (this.udp ? "TCP " : "UDP ") + packet.target + ", read error)");
		super.onReadError(packet);
	}

	public boolean isLostPackets() {
		return lostPackets;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	protected void notifyPaused() {
		throw null;
	}

	@Override
	protected void onSendError(Packet packet) {
		Logger.logWarning("Failed to send tunnel pause [" + this.tunnelId + "] to " + this.tunnel + " (" + (this.udp ? "TCP " : "UDP ") + packet.target + ", send error)");
		super.onSendError(packet);
	}
}
