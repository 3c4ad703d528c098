/*
 * Fetches a channel's online users, and for channels of type 4 its offline users too, with a
 * get_subscribers_ex command. On a single-server setup one untargeted packet names the channel in
 * the body. Otherwise the packet goes to the channel's main server signed with its group key, and
 * a missing server or key records an error instead of queuing anything. Each reply is parsed into
 * ChannelUser lists, and while the announced totals are not used up the same response reads
 * further parts.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactInfo;
import app.contacts.ContactList;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelUsersRequest extends RequestLoop {
	private boolean useGetSubscribersEx;
	private Channel channel;
	private Verifier channelKey;
	private final ItemList onlineUsers = new ObjectList();
	private final ItemList offlineUsers = new ObjectList();
	/**
	 * A value of -1 means the total has not been read yet; the remaining counters drop by one for
	 * each array slot consumed.
	 */
	private int usersOnlineCount = -1;
	private int remainingOnline = 0; 
	private int usersOfflineCount = -1;
	private int remainingOffline = 0;

	public ChannelUsersRequest(ClientSession client, Channel ch) {
		super(client);

		Logger.logInfo("Getting list of users for channel " + (ch == null ? "<null>" : ch.getRawName()));
		this.channel = ch;
		this.useGetSubscribersEx = client.getServerInfo().isSingleServer();
		if (this.useGetSubscribersEx) {
			requests.add(new Packet());
		} else {
			ServerAddress server = null;
			if (ch != null) {
				server = ch.getMainMessage();
			}
			if (server != null) {
				channelKey = ch.getGroupInfo();
				if (channelKey != null) {
					Packet packet = new Packet();
					packet.target = server;
					requests.add(packet);
				} else 
					setError("public key is unknown");
			} else 
				setError("location is unknown");
		}
	}

	private String errorText;
	private boolean succeeded;
	
	/**
	 * Only the first error is kept and logged, so a later generic failure can't hide the original
	 * cause.
	 */
	private void setError(String text) {
		if (errorText == null) {
			errorText = text;
			Logger.logWarning("Can't get list of channel users for " + channel + " (" + errorText + ")");
		}
	}
	
	@Override
	protected Transport createConnection(Packet item) {
		return createParser(1);
	}

	@Override
	protected byte[] buildRequest(Packet requestData) {
		if (requestData != null) {
			Transport connection = requestData.connection;
			if (connection != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("{\"");
				sb.append("command");
				sb.append("\":\"");
				sb.append("get_subscribers_ex");
				sb.append("\"");
				// Only the single-server form names the channel; in the other form the target
				// server and group key identify it. In single-server mode channelKey stays null.
				if (useGetSubscribersEx) {
					sb.append(",\"");
					sb.append("channel");
					sb.append("\":");
					sb.append(JSONObject.quote(channel.getRawName()));
				}
				sb.append("}");
				return MessageBuilder.buildPacket(false, StringUtils.toUtf8Bytes(sb.toString()),
						hostName, connection.getConnectionId(), connection.getConnectionKey(), accountName, null, null, null, null,
						channelKey, false);
			} else {
				setError("no connection");
			}
		} else {
			setError("unknown error");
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
		if ((response != null) && (response.getErrorCode() == 0)) {
			try {
				JSONObject obj = new JSONObject(response.getText());
				String err = obj.optString("error");
				if (err.length() == 0) {
					succeeded = true;

					ContactList contacts = client.getContactStore();
					// The totals are taken from the first reply only, so later parts of a
					// multi-part answer just count down against them.
					if (usersOnlineCount < 0) {
						usersOnlineCount = obj.optInt("users_online", -1);
						remainingOnline = usersOnlineCount;
					}
					
					JSONArray subscribers = obj.optJSONArray("subscribers");
					
					int count = 0;
					// A reply without a subscribers array throws here, and the catch below turns
					// that into a bad json error.
					while (count < subscribers.length()) {
						JSONObject account = subscribers.optJSONObject(count);
						if (account != null) {
							String name = account.getString("n");
							if (!MediaUtils.isEmpty(name)) {
								String crosslink = account.optString("c");
								ContactInfo contact = null;
								if (!MediaUtils.isEmpty(crosslink)) {
									contact = contacts.findAccount(crosslink);
									if (contact == null) {
										Logger.logWarning("An unknown crosslink [" + crosslink + "] is referenced by the online user list of " + channel);
									}
								}

								ChannelUser user = ChannelUser.create(
									name,
									null,
									account.optInt("r"),
									account.optInt("u"),
									contact,
									null);
								onlineUsers.add(user);	
							}
						}
						count++;
						// Every slot counts, even one skipped for a missing name. Example:
						// users_online 5 with three entries in the first part leaves 2, so the
						// request reads again.
						remainingOnline--;
					}
					
					if ((channel != null) && (channel.getType() == 4)) {
						if (usersOfflineCount < 0) {
							usersOfflineCount = obj.optInt("users_offline", -1);
							remainingOffline = usersOfflineCount;
						}
						JSONArray offlineSubscribers = obj.optJSONArray("subscribers_offline");
						if (offlineSubscribers != null) {
							count = 0;
							while (count < offlineSubscribers.length()) {
								String name = offlineSubscribers.optString(count);
								if (!MediaUtils.isEmpty(name)) {
									ChannelUser user = ChannelUser.fromName(name);
									offlineUsers.add(user);
								}
								count++;
								remainingOffline--;
							}
						}
					}

					// More users are expected, keep reading
					if (!useGetSubscribersEx && ((remainingOnline > 0) || (remainingOffline > 0))) {
						packet.cancelled = false;
						response.readMore();
					}
				} else {
					finished = true;
					setError(err);
				}
			} catch (Throwable ex) {
				finished = true;
				setError("bad json: " + ex);
			}
		} else {
			finished = true;
			setError("bad response");
		}
		// When no further read was started, done follows the packet's cancelled state.
		done = packet.cancelled;
	}

	@Override
	protected void onReadError(Packet packet) {
		done = true;
	}

	public String getErrorText() {
		return errorText;
	}

	public ItemList getOfflineUsers() {
		return offlineUsers;
	}

	public ItemList getOnlineUsers() {
		return onlineUsers;
	}

	@Override
	protected void onSendError(Packet packet) {
		finished = true;
		setError("send error");
		super.onSendError(packet);
	}

	public boolean isSucceeded() {
		// A finished flag set by any later error overrides success from an earlier part.
		return succeeded && !finished;
	}
	
}
