/*
 * Sends an end_message notice for one message id to a contact over one or more tunnel targets and
 * records whether any target accepted it. Each constructor builds the payload once and queues the
 * targets. The overrides supply the connection type, frame each packet and handle each target's
 * outcome. The sent and lostPackets flags gather results across all targets and are read back
 * through isSent and isLostPackets. directSend decides whether a success is logged when the packet
 * goes pending or only after a reply.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.SupernodeClient;
import app.transport.Transport;
import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class DisconnectTask extends RequestLoop {
	/**
	 * With a null contact no payload is built and no target is queued.
	 */
	public DisconnectTask(ClientSession owner, ContactItem contact, int id, ServerAddress address, boolean maybeTcp, int size) {
		super(owner);

		this.messageId = id;
		this.size = size;
		this.contact = contact;
		if (contact != null) {
			payload = buildPayload();
			// For a contact that is not recent, success is logged as soon as a packet is pending
			// rather than after a reply.
			directSend = !contact.isRecent();
			requests.add(new TunnelTarget(address, maybeTcp));
			// Only this constructor sets singleTarget, so only here does createConnection honour the
			// TCP flag of the target.
			singleTarget = true;
			ClientLog.logInfo("Sending disconnect [" + id + "] to " + contact + " directly at [" + requests + "]");
		}
	}

	/**
	 * Multi-target form. size stays 0 here, so the payload carries "size":0.
	 */
	public DisconnectTask(ClientSession owner, ContactItem contact, int id, ItemList addrs) {
		super(owner);

		this.messageId = id;
		this.contact = contact;
		if (contact != null && addrs != null) {
			payload = buildPayload();
			directSend = !contact.isRecent();
			// Each address yields up to two targets: UDP unless the supernode client is TCP-only,
			// and TCP when its priority exceeds 10. For example, priority 20 on a client that is
			// not TCP-only queues both, while priority 5 queues only UDP.
			for (int i = 0; i < addrs.size(); i++) {
				ServerAddress addr = (ServerAddress) addrs.get(i);
				if (!SupernodeClient.getInstance().isTcpOnly()) {
					requests.add(new TunnelTarget(addr, false));
				}
				if (addr.getPriority() > 10) {
					requests.add(new TunnelTarget(addr, true));
				}
			}
			ClientLog.logInfo("Sending disconnect [" + id + "] to " + contact + " at [" + requests + "]");
		}
	}

	private byte[] payload;

	private int messageId;

	private int size;

	private ContactItem contact;

	private boolean singleTarget;

	private boolean sent;

	private boolean lostPackets;	

	private boolean directSend;

	@Override
	protected int timeoutMillis() {
		return 5000;
	}

	private byte[] buildPayload() {
		// message_id is written as a quoted string, but size is a bare number.
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("end_message");
		sb.append("\",\"");
		sb.append("message_id");
		sb.append("\":\"");
		sb.append(messageId);
		sb.append("\",\"");
		sb.append("to");
		sb.append("\":");
		sb.append(JSONObject.quote(contact.getRawName()));
		sb.append(",\"");
		sb.append("size");
		sb.append("\":");
		sb.append(size);
		sb.append("}");
		String s = sb.toString();
		return StringUtils.toUtf8Bytes(s);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		// Frames the fixed payload with the connection's session key and session id. Without a
		// packet or a connection, null is returned.
		if (packet != null) {
			Transport connection = packet.connection;
			if (connection != null) {
				return MessageBuilder.buildPacket(false, payload, hostName, connection.getSessionKey(), connection.getSessionId(), true, accountName, client.getCurrentUsername(), null, null, null, null, null, false);
			}
		}
		return null;
	}
	
	@Override
	protected void onPending(Packet packet) {
		// Only the first pending packet is logged as sent, and later ones stay silent.
		if (directSend && !sent) {
			ClientLog.logInfo("Sent disconnect [" + messageId + "] to " + contact + " at [" + packet.getTargetName() + "]");
			sent = true;
		}
	}

	@Override
	protected void onResponse(Packet packet) {
		// error ends up empty only when a type 0 reply parses and has no error field. A missing
		// reply or one of another type gives "unknown error", and a parse failure leaves "invalid
		// json".
		String error = null;
		ProtocolParser pp = packet.response;
		if (pp == null || pp.getType() != 0) {
			error = "unknown error";
		}
		else {
			error = "invalid json";
			try {
				JSONObject obj = new JSONObject(pp.getLength());
				error = obj.optString("error", "");
			}
			catch (Throwable ex) {
			}
		}
		if (MediaUtils.isEmpty(error)) {
			if (!directSend && !sent) {
				ClientLog.logInfo("Sent disconnect [" + messageId + "] to " + contact + " at [" + packet.getTargetName() + "]");
			}
			sent = true;
		} else {
			// lostPackets stays set once any target reports lost packets, compared
			// case-insensitively.
			lostPackets |= error.equalsIgnoreCase("lost packets");
			// Failures that come after some target has already succeeded are not logged.
			if (!sent) {
				ClientLog.logWarning("Failed to send disconnect [" + messageId + "] to " + contact + " at [" + packet.getTargetName() + "] (" + error + ")");
			}
		}
	}

	@Override
	protected Transport createConnection(Packet packet) {
		// A single TCP target gives createParser(3) and a UDP one createParser(2). Tasks with
		// several targets always use 1.
		int type = 0;
		if (singleTarget) {
			if (((TunnelTarget) packet).tcp)
				type = 3;
			else
				type = 2;
		}
		else {
			type = 1;
		}
		return createParser(type);
	}

	@Override
	protected void onSendError(Packet packet) {
		// Send errors are logged even after a success, unlike read errors and error replies.
		ClientLog.logWarning("Failed to send disconnect [" + messageId + "] to " + contact + " at [" + packet.getTargetName() + "] (send error)");
		super.onSendError(packet);
	}

	@Override
	protected void onReadError(Packet packet) {
		if (!sent)
			ClientLog.logWarning("Failed to send disconnect [" + messageId + "] to " + contact + " at [" + packet.getTargetName() + "] (read error)");
		super.onReadError(packet);
	}

	public boolean isLostPackets() {
		return lostPackets;
	}
	
	public boolean isSent() {
		return sent;
	}
}
