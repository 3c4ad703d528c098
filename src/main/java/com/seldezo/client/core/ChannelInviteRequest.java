/*
 * Sends a channel invite command through the request loop, one packet for each known member
 * address of a channel. The JSON body carries the channel name, the channel's raw name as
 * recipient and, when given, a phone value. Under protocol version 1 or lower the body is wrapped
 * plainly; newer protocols sign it with the channel's group key. A reply counts as sent only when
 * it parses and carries no error, and send or read failures are logged before the base handling
 * runs.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.helpers.Outlined;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;
import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

// Invite a contact to a channel
public class ChannelInviteRequest extends RequestLoop {
	/**
	 * Initializes the instance.
	 */
	public ChannelInviteRequest(ClientSession client, ContactItem channel, String name, String phone) {
		super(client);

		this.client = client;
		this.channel = channel;
		this.channelName = name;
		this.phone = phone;
		
		// With a null channel or no known members no packet is queued, so the loop has nothing to
		// send; null entries in the member list are skipped.
		if (channel != null) {
			ItemList info = channel.getMembers();
			if ((info != null) && (info.size() > 0)) { // at least one address of a channel member is known
				for (int i = 0; i < info.size(); i++) {
					ServerAddress server = (ServerAddress)info.get(i);
					if (server == null)
						continue;
					Packet packet = new Packet();
					packet.target = server;
					requests.add(packet);
				}
			}
		}
	}
	
	private ContactItem channel;
	private String channelName;
	private String phone;
	private boolean sent;
	
	private byte[] buildInviteJson() {
		String text = "{\"command\":\"channel_invite\"";
		text += ",\"name\":" + JSONObject.quote(channelName);
		text += ",\"to\":" + JSONObject.quote(channel.getRawName());

		// The phone value is only sent when it's not empty.
		if (!MediaUtils.isEmpty(phone)) {
			text += ",\"ph\":" + JSONObject.quote(phone);
		}
		
		text += "}";
		return StringUtils.toUtf8Bytes(text);
	}
	
	@Override
	protected Transport createConnection(Packet item) {
		return createParser(1);
	}

	@Override
	protected byte[] buildRequest(Packet requestData) {
		if ((requestData == null) || (requestData.connection == null))
			return null;
		// Protocol 1 and older need no group key. Newer protocols need the channel's group info,
		// and without it no packet is built for this address.
		if (LoginServerConnector.getProtocolVersion() <= 1)
			return MessageBuilder.buildPacket(false, buildInviteJson(),
					hostName, requestData.connection.getConnectionId(), requestData.connection.getConnectionKey(), accountName, null, null, null, null,
					null, false);
		else {
			Verifier signature = null;
			if (channel != null)
				signature = channel.getGroupInfo();
			if (signature != null)
				return MessageBuilder.buildPacket(false, buildInviteJson(),
						hostName, requestData.connection.getConnectionId(), requestData.connection.getConnectionKey(), accountName, null, null, null, null,
						signature, false);
		}
		return null;
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}

	@Override
	protected void onResponse(Packet packet) {
		ProtocolParser response = packet.response;
		// The flag is reset for each reply, so it reflects only the latest response. A bad error
		// code, unparsable text or a non-empty error field leaves it false.
		sent = false;
		if ((response != null) && (response.getErrorCode() == 0)) {
			try {
				JSONObject obj = new JSONObject(response.getText());
				String err = obj.optString("error", "");
				if (err.length() == 0)
					sent = true;
			}
			catch (Throwable ex) {
				// Ignore
			}
		}
		
		// Only success is logged here; a failed reply logs nothing.
		if (sent)
			Outlined.appendAndLog(new StringBuilder("Sent channel invite to ").append(channel).append(" ("), packet.target, ")");
	}

	@Override
	protected void onReadError(Packet packet) {
		Outlined.appendAndLog(new StringBuilder("Failed to send channel invite to ").append(channel).append(" ("), packet.target, ", read error)");
		super.onReadError(packet);
	}

	@Override
	protected void onSendError(Packet packet) {
		Outlined.appendAndLog(new StringBuilder("Failed to send channel invite to ").append(channelName).append(" ("), packet.target, ", send error)");
		super.onSendError(packet);
	}
}
