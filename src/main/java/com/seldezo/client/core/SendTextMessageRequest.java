/*
 * Sends one text message to a user, with one packet queued per candidate address for the base
 * request loop. The constructor picks targets from the recipient's status and routing flags and
 * builds the JSON payload once. buildRequest wraps that same payload per packet with the matching
 * public key. onResponse and the error hooks record success and the latest error text, and log
 * each outcome.
 */
package com.seldezo.client.core;

import app.codec.ByteTransform;
import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.contacts.User;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;
import app.util.text.builders.StringBuilders;

import org.json.JSONObject;
import com.seldezo.platform.AppServices;

public class SendTextMessageRequest extends RequestLoop {
	private User recipient;
	private ByteTransform keyData;
	/**
	 * Set once any response reports no error, and never cleared.
	 */
	private boolean sent;
	private byte[] payload;
	private String errorMessage;
	/**
	 * True when the message goes to the recipient's last-message address; this changes both the
	 * key source and the timestamp field name.
	 */
	private boolean alternateRoute;
	private Labeled author;

	public SendTextMessageRequest(ClientSession client, User recipient, String text,
		ByteTransform keyData, boolean requireHighPriority, String signature,
		long timestamp, boolean aggressiveAlternateLocations, Labeled author) {
		super(client);
		this.recipient = recipient;
		this.keyData = keyData;
		this.author = author;

		// With no recipient nothing is queued and the payload stays null.
		if (recipient == null) {
			return;
		}

		int num = 0;
		StringBuilder log = new StringBuilder();

		int status = recipient.getStatus();
		// Only statuses 1 to 5 get targets; any other status queues no packet, and the constructor
		// logs the recipient as offline.
		if (status == 1 || status == 2 ||
			status == 4 || status == 3 || 
			status == 5) {
			ServerAddress target = null;

			// Status 1 never uses the alternate location, so its targets always come from the
			// member list.
			if (status == 1) {
				log.append(" through offline location");
			}
			else {
				// The alternate location is tried only when the caller asks for it and the
				// recipient is not direct-only; a null last-message address falls back to the
				// member list.
				if (aggressiveAlternateLocations && !recipient.isDirectOnly()) {
					target = recipient.getLastMessage();
				}
				if (target != null) {
					alternateRoute = true;
					log.append(" through alternate location");
				}
				else {
					log.append(" directly at");
				}
			}

			Packet request;

			if (target != null) {
				num = 1;
				request = new Packet();
				request.target = target;
				requests.add(request);
				log.append(" [TCP ").append(request.target).append("]");
			}
			else {
				ItemList servers = recipient.getMembers();

				log.append(" [");

				if (servers != null) {
					for (int i = 0; i < servers.size(); i++) {
						ServerAddress server = (ServerAddress) servers.get(i);

						if (server == null) {
							continue;
						}

						// Skip addresses that don't meet the priority requirement.
						if (recipient.isDirectOnly() && requireHighPriority &&
							status != 1 &&
							server.getPriority() != 30) {
							// Example: a direct-only recipient with status 3 and
							// requireHighPriority keeps only servers of priority 30, while with
							// status 1 every non-null server is kept.
							continue;
						}

						request = new Packet();
						request.target = server;
						requests.add(request);

						// num counts queued packets and picks the separator, so the log reads [TCP
						// a, TCP b].
						log.append(++num == 1 ? "" : ", ");
						log.append("TCP ").append(request.target);
					}
				}

				log.append("]");
			}
		}

		// Built once and reused for every packet; author must be non-null because its label is
		// always read. The timestamp is written in whole seconds, so 1234567 ms becomes 1234,
		// under timestamp for alternate routes and sts otherwise.
		StringBuilder payloadText = StringBuilders.start("{\"", "command", "\":\"",
			"text_message", "\",\"")
			.append("message").append("\":").append(JSONObject.quote(text)).append(",\"")
			.append("to").append("\":").append(JSONObject.quote(
				recipient == null ? null : recipient.getRawName()))
			.append(",\"").append("id").append("\":").append(
				client.getAudioController().nextId())
			.append(",\"").append("uid").append("\":").append(JSONObject.quote(
				signature))
			.append(",\"").append("author_full_name").append("\":").append(JSONObject.quote(
				author.getLabel()))
			.append(",\"").append(alternateRoute ? "timestamp" : "sts")
				.append("\":").append(timestamp / 1000)
			.append("}");

		payload = StringUtils.toUtf8Bytes(payloadText.toString());

		// num is zero exactly when no packet was queued, the only case logged as offline.
		if (num > 0) {
			Logger.logInfo("Sending encrypted text message to " + recipient
				+ log.toString());
		}
		else {
			Logger.logWarning("Can't send text message to offline " + recipient);
		}
	}

	@Override
	protected Transport createConnection( Packet packet) {
		return createParser(3);
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet == null) {
			return null;
		}

		Transport connection = packet.connection;
		if (connection == null) {
			return null;
		}

		ContactItem recipient = this.recipient;
		if (recipient == null) {
			return null;
		}

		Verifier publicKey;
		// Alternate routes use the key the server info holds for that specific target; direct
		// routes use the recipient's own verifier.
		if (this.alternateRoute) {
			publicKey = client.getServerInfo().getKey(packet.target);
		}
		else {
			publicKey = recipient.getGroupInfo();
			// Created on first need and handed to the recipient's setGroupInfo, so later lookups
			// through getGroupInfo can find it.
			if (publicKey == null) {
				publicKey = client.createVerifier(recipient);
				recipient.setGroupInfo(publicKey);
			}
		}

		// Returning null gives this packet no content, as do a missing packet, connection or
		// recipient above.
		if (publicKey == null) {
			StringBuilders.appendAndLog(new StringBuilder().append("Failed to send text message to ")
				.append(recipient).append(" ("), packet.target, ", no public key)");
			return null;
		}

		return MessageBuilder.buildPacket(false, this.payload, 
			hostName, connection.getLocalEndpoint(), connection.getRemoteEndpoint(), true, 
			accountName, client.getSessionId(), null, null, null,
			publicKey, this.keyData, false);
	}

	@Override
	protected void onResponse(Packet packet) {
		boolean success = false;
		ProtocolParser parser = packet.response;
		if ((parser != null) && (parser.getType() == 0)) {
			try {
				JSONObject root = new JSONObject(parser.getLength());
				// An empty error string counts as success and replaces any earlier error text, so
				// getErrorMessage returns an empty string after a successful reply.
				errorMessage = root.optString("error", "");
				// The rid value is read and discarded.
				root.optLong("rid");

				if (errorMessage.length() == 0) {
					success = true;
				}
			}
			catch (Throwable ex) {
				errorMessage = "can't parse";
			}
		}
		else {
			errorMessage = "unrecognized content";
		}

		if (success) {
			sent = true;
			StringBuilders.appendAndLog(StringBuilders.start("Sent text message to ").append(recipient)
				.append(" ("), packet.target, ")");
		}
		else {
			Logger.logInfo(StringBuilders.start("Failed to send text message to ").append(recipient)
				.append(" (").append(packet.target).append(", error: ").append(errorMessage)
				.append(")").toString());
		}
	}

	@Override
	protected void onReadError(Packet packet) {
		// Records the failure kind for getErrorMessage before logging and delegating to the base
		// handler.
		errorMessage = "read error";
		StringBuilders.appendAndLog(StringBuilders.start("Failed to send text message to ").append(recipient)
			.append(" ("), packet.target, ", read error)");
		super.onReadError(packet);
	}

	@Override
	protected void onSendError(Packet packet) {
		errorMessage = "send error";
		StringBuilders.appendAndLog(StringBuilders.start("Failed to send text message to ").append(recipient)
			.append(" ("), packet.target, ", send error)");
		super.onSendError(packet);
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}

	public boolean isSent() {
		return sent;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
