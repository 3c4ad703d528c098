/*
 * Looks up usernames either by one username or by batches of phone numbers and emails, and
 * collects the matches as contact groups. The constructors encode all request bodies up front into
 * pendingRequests and queue only the first. Each response and error hook calls sendNextRequest, so
 * the batches go to the profile server one after another, each over a new TCP transport.
 * onResponse filters every returned username and appends the survivors to foundUsers.
 */
package com.seldezo.client.core;

import app.util.BufferPool;
import com.seldezo.client.core.Logger;
import app.roster.sort.ContactGroup;
import app.contacts.ContactItem;
import app.codec.Verifier;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;
import app.collections.ItemList;
import app.collections.StringUtils;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindUsernameTask extends RequestLoop {
	/**
	 * A null username is sent as an empty string.
	 */
	public FindUsernameTask(ClientSession session, String pro_username) {
		super(session);

		StringBuilder sb = new StringBuilder();
		sb.append("{\"command\":\"find_username\",\"username\":");
		sb.append(JSONObject.quote(pro_username == null ? "" : pro_username));
		sb.append("}");
		String json = sb.toString();

		pendingRequests = new ObjectList(StringUtils.toUtf8Bytes(json));
		sendNextRequest();
	}

	public FindUsernameTask(ClientSession session, ItemList phones, ItemList emails, boolean showLastSeen, ItemList ignoreUsernames) {
		super(session);

		// When set, results for the current user or for anyone already in the contacts are
		// dropped.
		excludeKnown = showLastSeen;
		if (ignoreUsernames != null) {
			filterList = new ObjectList();
			filterList.replaceWith(ignoreUsernames);
			// Sorted with the same factory that is later passed to BufferPool.find when results
			// are matched.
			filterList.sort(StringUtils.getDefaultFactory());
		}

		// As an example, about 4,000 phones of 12 digits each take about 15 characters apiece once
		// quoted and comma-separated, so roughly 60,000 in all. The first body fills up with
		// phones and carries no emails, and the second holds the remaining phones and the emails.
		final int max = 48 * 1024; // 48 KB
		ItemList json = new ObjectList();
		int phone_index = 0, email_index = 0;
		int phone_count = (phones == null ? 0 : phones.size());
		int email_count = (emails == null ? 0 : emails.size());
		// Each pass builds one body of at most max characters. The indexes persist across passes,
		// so the next batch resumes where the last one stopped. The first entry of each array is
		// appended without a size check, so every pass makes progress.
		while (phone_index < phone_count || email_index < email_count) {
			boolean limit = false;
			StringBuffer sb = new StringBuffer(max);
			sb.append("{\"");
			sb.append("command");
			sb.append("\":\"");
			sb.append("find_username");
			sb.append("\",\"");
			sb.append("phone");
			sb.append("\":[");
			if (phones != null) {
				boolean comma = false;
				for (; phone_index < phone_count; phone_index++) {
					// Phones are reduced to their digits, and entries that become empty are
					// skipped.
					String p = StringUtils.digitsOnly((String) phones.get(phone_index));
					if (MediaUtils.isEmpty(p))
						continue;
					String s = JSONObject.quote(p);
					if (comma) {
						// The quoted phone, its comma and a fixed reserve of 13 are checked
						// against max. If that would overflow, limit ends the batch and the emails
						// wait for the next pass.
						if (sb.length() + s.length() + 1 + 13 > max) {
							limit = true;
							break;
						}
						sb.append(",");
					}
					sb.append(s);
					comma = true;
				}
			}
			sb.append("],\"");
			sb.append("email");
			sb.append("\":[");
			// When limit is set, the email array stays empty for this batch.
			if (emails != null && !limit) {
				boolean comma = false;
				for (; email_index < email_count; email_index++) {
					String e = (String) emails.get(email_index);
					if (MediaUtils.isEmpty(e))
						continue;
					String s = JSONObject.quote(e);
					if (comma) {
						// An email that does not fit ends the email array without setting limit,
						// and the outer loop sends it in the next pass.
						if (sb.length() + s.length() + 1 + 2 > max)
							break;
						sb.append(",");
					}
					sb.append(s);
					comma = true;
				}
			}
			sb.append("],\"");
			sb.append("last_seen");
			sb.append("\":true}");
			String s = sb.toString();
			// A body is added on every pass, even one with two empty arrays when the remaining
			// entries are all blank.
			json.add(StringUtils.toUtf8Bytes(s));
		}
		pendingRequests = json;
		sendNextRequest();
	}
	
	/**
	 * Encoded bodies not yet queued; sendNextRequest removes them from the front.
	 */
	private ItemList pendingRequests;

	private boolean excludeKnown;

	private ItemList filterList;

	private final ItemList foundUsers = new ObjectList();
		
	public ItemList getFoundUsers() {
		return foundUsers;
	}

	@Override
	protected byte[] buildRequest(Packet packet) {
		if (packet != null) {
			Transport connection = packet.connection;
			if (connection != null) {
				// Secure targets get a packet without a verifier. Other targets need the key
				// store's verifier, and without it, or without a connection, a report is logged
				// and null is returned.
				if (packet.target.isSecure())
					return MessageBuilder.buildPacket(true, ((CommandStub) packet).data, hostName, connection.getVersion(), connection.getSequence(), accountName, null, null, null, null, null, true);

				Verifier verifier = client.getKeyStore().getVerifier();
				if (verifier != null)
					return MessageBuilder.buildPacket(true, ((CommandStub) packet).data, hostName, connection.getVersion(), connection.getSequence(), accountName, null, null, null, null, verifier, true);

				Logger.report("Can't find username (no server public key)", "entry", "Can't find username (no server public key)", null);
			}
			else {
				Logger.report("Can't find username (no connection)", "entry", "Can't find username (no connection)", null);
			}
		}
		return null;
	}

	@Override
	protected int timeoutMillis() {
		return 20 * 1000;
	}

	@Override
	protected Transport createConnection(Packet packet) {
		return new TcpTransport();
	}

	@Override
	protected void onResponse(Packet packet) {
		final ProtocolParser pp = packet.response;
		// A missing reply or one that is not type 0 skips parsing, but the next batch is still
		// sent below.
		if (pp != null && pp.getType() == 0) {
			try {
				JSONObject obj = new JSONObject(pp.getLength());
				String error = obj.optString("error", "");
				if (error.length() == 0) {
					JSONArray usernames = obj.optJSONArray("username");
					JSONArray phones = obj.optJSONArray("phone");
					JSONArray emails = obj.optJSONArray("email");
					// When the reply has no last_seen array, this counts down from Long.MAX_VALUE,
					// so three matches get MAX, MAX-1 and MAX-2.
					long fakeLogin = Long.MAX_VALUE;
					// usernames, phones and emails are parallel arrays: all three must be present,
					// and entry i of each describes the same user. A missing phone or email entry
					// reads as an empty string.
					if (usernames != null && phones != null && emails != null) {
						JSONArray logins = obj.optJSONArray("last_seen");
						for (int i = 0; i < usernames.length(); i++) {
							String username = usernames.optString(i);
							if (MediaUtils.isEmpty(username)) {
								continue;
							}

							if (excludeKnown) {
								boolean filter = false;
								if (ContactItem.equalsIgnoreCase(username, client.getCurrentUsername()))
									filter = true;
								if (!filter) {
									if (client.getContacts().findUser(username) != null)
										filter = true;
								}
								if (filter) {
									continue;
								}
							}

							// Usernames on the ignore list are dropped after the known-user check.
							if (filterList != null && BufferPool.find(StringUtils.getDefaultFactory(), filterList, username) != null) {
								continue;
							}

						    final String phone = phones.optString(i);
						    final String email = emails.optString(i);
						    final ContactGroup cg = new ContactGroup(StringUtils.hashToHex(username), username, phone, email, 0L);
							long login = 0;
							if (logins != null) {
								// Entries missing from last_seen default to 0.
								login = logins.optLong(i, 0);
							} else {
								// keep the order
								login = fakeLogin--;
							}
							cg.addEntry(username, login);
							foundUsers.add(cg);
						}
					}
				}
				else {
					ClientLog.logWarning("Failed to find usernames for a list of phones and emails (" + error + ")");
				}
			}
			catch (Throwable ex) {
				// Parse failures are only logged, and sendNextRequest still runs afterwards.
				ClientLog.logWarning("Failed to process find_username response (" + ex + ")");
			}
		}
		sendNextRequest();
	}

	@Override
	protected void onSendError(Packet packet) {
		// The next batch is queued before the base error handling, so one failed batch does not
		// stop the rest.
		sendNextRequest();
		Logger.report("Failed to send find_username request", "entry", "Failed to send find_username request", null);
		super.onSendError(packet);
	}

	@Override
	protected void onReadError(Packet packet) {
		sendNextRequest();
		Logger.report("Failed to read find_username response", "entry", "Failed to read find_username response", null);
		super.onReadError(packet);
	}
	
	private void sendNextRequest() {
		// Queues at most one batch per call, aimed at a copy of the profile server address. With
		// no profile server, the batch stays pending and nothing is queued.
		if (requests != null && pendingRequests != null && pendingRequests.size() > 0) {
			CommandStub packet = new CommandStub(null);
			ServerAddress target = client.getServerConfig().getProfileServer();
			if (target != null) {
				packet.target = new ServerAddress(target);
				packet.data = (byte[]) pendingRequests.get(0);
				requests.add(packet);
				pendingRequests.remove(0);
			}
		}
	}
}
