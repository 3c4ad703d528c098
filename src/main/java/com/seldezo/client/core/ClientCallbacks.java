/*
 * Serves as the transport listener for one ClientSession, answering its queries and passing its
 * events on to that session. isRelevant and getSender map a message's sender to a known user or
 * channel contact. isRelevant also accepts the session's own user name and any name that
 * ContactItem.isLinuxoid accepts. The udp relay, reconnect and retry callbacks are posted through
 * client.runOnSession instead of running on the caller's thread; the rest call the session or its
 * components directly.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.SupernodeClient;
import app.transport.Transport;
import app.transport.TransportListener;
import com.seldezo.platform.AppGlobals;
import org.json.JSONObject;

class ClientCallbacks implements TransportListener {
	final ClientSession client;

	ClientCallbacks(ClientSession client, ExecutorAdapter queue) {
		this.client = client;
	}

	@Override
	public boolean isRelevant(ProtocolParser response, JSONObject payload) {
		if (response == null) {
			return false;
		}

		if (ContactItem.equalsIgnoreCase(response.getUserName(), client.getUsername())) {
			return true;
		}

		String from = response.getUserName();

		if (ContactItem.isLinuxoid(from)) {
			return true;
		}

		boolean isChannel = false;
		if (payload == null) {
			// Without a JSON payload, the parser's compressed flag alone decides channel versus
			// user.
			isChannel = response.isCompressed();
		} else {
			String command = payload.optString("command");
			if (command.equals("update_votes")
					|| command.equals("vote")
					|| command.equals("channel_alert")
					|| command.equals("block_update")
					|| command.equals("conversation_invite")
					|| command.equals("channel_text_message")) {
				isChannel = true;
			} else if (command.equals("rollback")) {
				// A rollback of a channel administration command belongs to a channel
				JSONObject data = payload.optJSONObject("data");
				if (data != null && data.length() > 0) {
					String rolledBackCommand = data.optString("command");
					if (rolledBackCommand.equals("channel_block") ||
							rolledBackCommand.equals("channel_unblock") ||
							rolledBackCommand.equals("add_moderator") ||
							rolledBackCommand.equals("remove_moderator") ||
							rolledBackCommand.equals("add_admin") ||
							rolledBackCommand.equals("remove_admin") ||
							rolledBackCommand.equals("add_trusted") ||
							rolledBackCommand.equals("remove_trusted") ||
							rolledBackCommand.equals("channel_mute") ||
							rolledBackCommand.equals("channel_unmute") ||
							rolledBackCommand.equals("channel_kick")) {
						isChannel = true;
					}
				}
			} else if (command.equals("conversation_update")) {
				isChannel = true;
			} else {
				// Any other command falls back to the payload's own "channel" flag, which is false
				// when absent.
				isChannel = payload.optBoolean("channel");
			}
		}

		ContactItem contact = isChannel ? client.contacts.findChannel(from) : client.contacts.findUser(from);
		return (contact != null);
	}

	@Override
	public ServerAddress getSender(ProtocolParser response, JSONObject payload) {
		// Unlike isRelevant, this lookup uses only the payload's "channel" flag, not its command;
		// null input or an unknown contact gives null.
		if ((response != null) && (payload != null)) {
			String from = response.getUserName();
			boolean channel = payload.optBoolean("channel");

			ContactItem contact = channel ? client.contacts.findChannel(from) : client.contacts.findUser(from);
			if (contact != null) {
				return contact.getMainMessage();
			}
		}
		return null;
	}

	@Override
	public void disableUdpRelay() {
		client.runOnSession(new Runnable() {
			@Override
			public void run() {
				// All four conditions are read when the task runs on the session, not when the
				// callback arrives. The request starts only while TCP is up, UDP is down, the
				// relay is not yet disabled and this session's id matches the supernode client's
				// local user id.
				if (client.connectionManager.isConnected() && !client.connectionManager.isUdpConnected() && !client.connectionManager.isUdpRelayDisabled() && client.sessionId.equals(SupernodeClient.getInstance().getLocalUserId())) {
					AppGlobals.getVoiceChannels().log("Disabling udp relay");

					DisableUdpRequest re = new DisableUdpRequest(client);
					re.start(null, null);
				}
			}
		});
	}

	@Override
	public boolean isActive() {
		return client.active;
	}

	@Override
	public void reconnect() {
		client.runOnSession(new Runnable() {
			@Override
			public void run() {
				// The supernode link was dropped (SupernodeClient.dropLink): only a new connect brings one back.
				client.onReadFailure();
			}
		});
	}

	@Override
	public void reconnectWithRetry() {
		client.runOnSession(new Runnable() {
			@Override
			public void run() {
				client.checkServerConnectivity(true, false);
			}
		});
	}

	@Override
	public ServerAddress getCurrentUser() {
		return client.findActiveSession();
	}

	@Override
	public boolean isUdpConnected() {
		return client.connectionManager.isUdpConnected();
	}

	@Override
	public void handleDisconnect() {
		client.startMessageSend();
	}

	@Override
	public boolean isCurrentChannel(String channel) {
		String currentChannel = client.connector.getChannelName();
		return ContactItem.equalsIgnoreCase(currentChannel, channel);
	}

	@Override
	public void onSleep() {
		client.postEvent(129);
	}

	@Override
	public void sendCommand(String name) {
		client.requestImage(name, null, null);
	}

	@Override
	public void onBinaryMessage(int type, int checkType, byte[] message) {
		client.binaryHandler.handle(type, checkType, message);
	}

	@Override
	public void onIdle() {
	}

	@Override
	public void onMessage(boolean broadcast, Transport connection, ProtocolParser response, JSONObject payload) {
		client.processMessage(broadcast, connection, response, payload, false);
	}

	@Override
	public void onStatusChanged() {
		client.reset();
	}
}
