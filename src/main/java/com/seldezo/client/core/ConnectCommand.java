/*
 * Sends a "message" connect command for a contact or channel and records how the attempt went. The
 * constructors choose which server addresses to try and queue a UDP and/or TCP endpoint for each
 * one in the inherited requests list. buildRequest builds the JSON payload once, caches it in
 * payload, and wraps it in a fresh packet for each connection. onResponse parses the server's JSON
 * reply, and the first reply, whether a success or a failure, sets the result state. Callers read
 * the outcome through isConnectSent, getRecipients, isInboxFull, hasNoLocations and getLocations.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.Channel;
import app.codec.ByteTransform;
import app.codec.Verifier;
import app.transport.SupernodeClient;
import app.transport.Transport;
import app.transport.ServerAddress;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.collections.ItemList;


import com.seldezo.client.core.dispatch.DispatchCallParser;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;
import com.seldezo.platform.AppServices;
import app.codec.TextEncoder;

public class ConnectCommand extends RequestLoop {

	/**
	 * Tries the contact's last-message address first when allowed, and otherwise falls back to its
	 * members sorted by priority. If neither path queues a request, noLocations is set.
	 */
	public ConnectCommand(ClientSession session, ContactItem contact,
						  int messageId, String codec, byte[] codecHeader, int duration, ByteTransform encryptionKey,
						  String entryId, String subChannelName, String targetUserName,
						  boolean directCallIfOffline, boolean offlineLocation, long timestamp, String uid, boolean agc, String emergencyId, Labeled author) {
		super(session);

		this.target = contact;
		this.messageId = messageId;
		this.codec = codec;
		this.codecHeader = codecHeader;
		this.duration = duration;
		this.encryptionKey = encryptionKey;
		this.entryId = entryId;
		this.subchannel = subChannelName;
		this.forTarget = targetUserName;
		this.timestamp = timestamp;
		this.uid = uid;
		// Kept only to pass on to handleCommandError when the send fails.
		this.useAlternate = offlineLocation;
		this.agc = agc;
		this.emergencyId = emergencyId;
		this.author = author;

		// Choose the locations to send this to
		String location = "";
		int status = contact.getEffectiveStatus();
		// Status 1 takes the offline path further down; the alternate address is tried only for
		// other statuses, when offlineLocation is set and the contact is not recent.
		if (status != 1) {
			if (offlineLocation && !contact.isRecent()) {
				// Try the alternate location first
				ServerAddress lm = contact.getLastMessage();
				if (lm != null) {
					boolean tcpOnly = SupernodeClient.getInstance().isTcpOnly();
					// In TCP-only mode the UDP entry is skipped, and the TCP entry needs a
					// priority above 10. So a priority-10 address in TCP-only mode queues nothing,
					// and the member scan runs instead.
					if (!tcpOnly)
						requests.add(new ForcedEndpoint(lm, false, true));
					if (lm.getPriority() > 10)
						requests.add(new ForcedEndpoint(lm, true, true));
					// alternateLocation is set only if something was queued; buildRequest then
					// uses that server's key and the "timestamp" field name.
					if (!requests.isEmpty()) {
						alternateLocation = lm;
						locations.add(alternateLocation);
					}
					location = "through alternate location";
				}
			}
		}

		// Reached when the alternate path was not allowed or queued nothing.
		if (requests.isEmpty()) {
			// No alternative location is used, send through the current known location
			ItemList members = contact.getMembers();
			if (members != null && members.size() > 0) {
				ItemList l = new ObjectList();
				l.mergeFrom(members);
				// Members are tried in the order given by ServerAddress's priority comparator.
				l.sort(ServerAddress.getPriorityComparator());

				boolean isOffline = status == 1;
				location = isOffline ? "through offline location" : "directly at";
				for (int i = 0; i < l.size(); i++) {
					ServerAddress member = (ServerAddress)l.get(i);
					if (member != null) {
						// For a type-0 contact that is not enabled, with directCallIfOffline set
						// and a status other than 1, only priority-30 addresses are kept.
						if (!contact.isEnabled() && directCallIfOffline && contact.getType() == 0 && !isOffline && member.getPriority() != 30)
							continue;
						boolean useIt = false;
						boolean tcpOnly = SupernodeClient.getInstance().isTcpOnly();
						if (!tcpOnly) {
							useIt = true;

							// UDP
							requests.add(new ForcedEndpoint(member, false, isOffline));
						}

						// then TCP only if priority allows
						if (member.getPriority() > 10) {
							useIt = true;

							requests.add(new ForcedEndpoint(member, true, isOffline));
						}

						// An address is recorded only if at least one transport was queued for it,
						// so getLocations lists exactly the addresses being tried.
						if (useIt)
							locations.add(member);
					}
				}
			}
		}

		// Log the chosen locations
		if (requests.isEmpty()) {
			Logger.logWarning(AppLog.startBuilder("Can't send connect [").append(messageId).append("] to ").append(contact).append(" (no locations)").toString());
			noLocations = true;
		} else {
			Logger.logInfo(AppLog.startBuilder("Sending connect [").append(messageId).
				append("] to ").append(contact).append(" ").append(location).
				append(" [").append(requests.toString()).append("]").toString());
		}
	}

	/**
	 * This only adds "extended_timeout":true to the payload, so it must be called before the first
	 * buildRequest caches the payload.
	 */
	public void setExtendedTimeout(boolean value) {
		extendedTimeout = value;
	}

	@Override
	protected int timeoutMillis() {
		// Fixed at 5 seconds; extendedTimeout does not change it.
		return 5000;
	}

	@Override
	protected Transport createConnection(Packet request) {
		// The tcp flag of the queued endpoint chooses the parser kind, and every queued request is
		// cast to TunnelTarget.
		boolean tcp = ((TunnelTarget)request).tcp;
		return createParser(tcp ? 3 : 2);
	}

	@Override
	protected byte[] buildRequest(Packet request) {
		// Returns null when there is no request, no open connection or no usable encryption key.
		if (request == null)
			return null;
		Transport connection = request.connection;
		if (connection == null)
			return null;

		ForcedEndpoint target = (ForcedEndpoint)request;
		ContactItem contact = this.target;

		// The JSON is built on the first call and reused for every later endpoint and retry; only
		// the outer packet depends on the connection.
		byte[] command = payload;
		if (command == null && contact != null) {
			String key = null;
			Verifier verifier = null;
			boolean keyReady = true;
			// A key is attached only when an encryption key was given. It is encrypted with the
			// alternate server's verifier if one is set, and with the contact's group verifier
			// otherwise.
			if (encryptionKey != null) {
				if (alternateLocation != null) {
					verifier = client.getServerInfo().getKey(alternateLocation);
				} else {
					verifier = contact.getGroupInfo();
					if (verifier == null) {
						if (contact.getType() == 0) {
							// Only type-0 contacts get a verifier created on demand, and it is
							// stored on the contact so later sends reuse it. Other contacts
							// without group info reach the error below.
							verifier = client.createVerifier(contact);
							contact.setGroupInfo(verifier);
						}
					}
				}

				if (verifier != null)
					key = ServiceLocator.getSettings().toText(verifier.encryptKey(encryptionKey.getKey()));
				// Returning before payload is assigned means the next request builds the payload
				// again and retries the key.
				if (key == null || key.length() <= 0) {
					AppLog.logError("Failed to serialize encryption key", "entry", "Failed to serialize encryption key", null);
					keyReady = false;
					return null;
				}
			}

			if (keyReady) {
				// The JSON is assembled by hand, so every field after the first must start with
				// its own comma. User-supplied strings go through JSONObject.quote and numbers are
				// appended bare.
				StringBuilder sb = AppLog.concatBuilder("{\"", "command", "\":\"", "message", "\",\"");
				sb.append("message_id").append("\":\"");
				sb.append(messageId);
				sb.append("\",\"").append("to").append("\":").append(JSONObject.quote(contact.getRawName()));
				sb.append(",\"").append("codec").append("\":\"");
				AppLog.appendFour(sb, codec, "\",\"", "duration", "\":");
				sb.append(duration);
				// A missing codec header is sent as an empty string, not left out.
				sb.append(",\"").append("codec_header").append("\":\"").append(codecHeader != null ? ServiceLocator.getSettings().toText(codecHeader) : "").append("\"");

				// Include the public key for forced endpoints
				if (target.isForced() && verifier != null)
					sb.append(",\"").append("public_key").append("\":\"").append(verifier.getPublicKey()).append("\"");

				if (key != null) {
					AppLog.appendFour(sb, ",\"", "key", "\":\"", key);
					sb.append("\"");
				}
				if (entryId != null) {
					AppLog.appendThree(sb, ",\"", "eid", "\":");
					sb.append(JSONObject.quote(entryId));
				}

				// Include subchannel (if this is a subchannel stream)
				if (!MediaUtils.isEmpty(subchannel)) {
					// "subchannel":<channel_name>

					AppLog.appendThree(sb, ",\"", "subchannel", "\":");
					sb.append(JSONObject.quote(subchannel));
				}

				// Include the other user
				if (!MediaUtils.isEmpty(forTarget)) {
					// "for":<user_name>

					AppLog.appendThree(sb, ",\"", "for", "\":");
					sb.append(JSONObject.quote(forTarget));
				}

				// Include company name and logo for channels with settings
				ContactList contacts = client.getContactList();
				client.getSettings();
				if (contacts.isExtended())
					contacts.getCompanyName();
				// Company fields are added only for a Channel that has settings. An empty company
				// name falls back to the account contacts' name, and null values become "".
				if (contact instanceof Channel) {
					Channel channel = (Channel)contact;
					if (channel.getSettings() != null) {
						String company = contacts.getCompanyName();
						if (MediaUtils.isEmpty(company))
							company = client.getAccountContacts().getCompanyName();
						if (company == null)
							company = "";
						AppLog.appendThree(sb, ",\"", "company_name", "\":");
						sb.append(JSONObject.quote(company));

						String logo = contacts.getCompanyLogo();
						if (logo == null)
							logo = "";
						sb.append(",\"").append("company_logo").append("\":").append(JSONObject.quote(logo));
					}
				}

				AppLog.appendThree(sb, ",\"", "author_full_name", "\":");
				// author must not be null; only its label may be null, and then it is sent as "".
				String authorName = author.getLabel();
				if (authorName == null)
					authorName = "";
				sb.append(JSONObject.quote(authorName));

				// Current locations
				if (contact.isEnabled()) {
					AppLog.appendThree(sb, ",\"", "location", "\":[");
					ItemList l = client.getCurrentLocations();
					boolean comma = false;
					for (int i = 0; i < l.size(); i++) {
						ServerAddress m = (ServerAddress)l.get(i);
						if (m != null) {
							// The comma flag skips null entries without leaving ",," in the array.
							if (comma)
								sb.append(",");
							sb.append("\"").append(m.describe(false)).append("\"");
							comma = true;
						}
					}
					sb.append("]");
				} else {
					if (timestamp > 0L)
						sb.append(",\"").append((alternateLocation != null) ? "timestamp" : "sts").append("\":").append(timestamp / 1000L);
				}

				// Include uid
				if (!MediaUtils.isEmpty(uid)) {
					// "uid":<uid>

					AppLog.appendThree(sb, ",\"", "uid", "\":");
					sb.append(JSONObject.quote(uid));
				}

				AppLog.appendThree(sb, ",\"", "agc", "\":");
				// Always written, as a bare true or false.
				sb.append(agc);

				// Include emergency ID if this is an emergency call
				if (!MediaUtils.isEmpty(emergencyId)) {
					AppLog.appendThree(sb, ",\"", "emergency_id", "\":\"");
					sb.append(emergencyId).append("\"");
				}

				if (extendedTimeout) {
					sb.append(",");
					sb.append(JSONObject.quote("extended_timeout"));
					sb.append(":");
					sb.append("true");
				}

				command = AppLog.finishToBytes(sb, "}");
				payload = command;
			}
		}

		// A packet is built for each connection using that connection's session key and id.
		return MessageBuilder.buildPacket(false, command, hostName, connection.getSessionKey(), connection.getSessionId(), true,
			accountName, client.getCurrentUsername(), null, null, null, null, null, false);
	}

	@Override
	protected void onResponse(Packet request) {
		ForcedEndpoint target = (ForcedEndpoint)request;
		String error = "unknown error";
		JSONObject obj = null;
		ProtocolParser p = request.response;
		// A missing or non-type-0 response skips parsing; error stays "unknown error" and failed
		// stays false, so the handler below gets "".
		if (p != null && p.getType() == 0) {
			try {
				obj = new JSONObject(p.getLength());
				// Parse call info from the response for channels with a contact profile
				if (this.target instanceof Channel) {
					Channel c = (Channel)this.target;
					// Call-start details are applied only for channels with a contact profile, and
					// this happens before the error check.
					if (c.getContactProfile() != null)
						new DispatchCallParser().applyCallStarted(c, obj);
				}

				error = obj.optString("error", "");
				if (error.length() == 0) {
					// Command sent OK
					Logger.logInfo(new StringBuilder().append("Sent connect [").append(messageId).append("] to ")
							.append(this.target).append(" (").append((target.tcp ? "TCP " : "UDP "))
							.append(request.target).append(")").toString());
					// Only the first reply counts: a success after a failure was already handled
					// does not set connectSent, and a failure after a success does not reach the
					// handler.
					if (!responded) {
						String verifierId = obj.optString("vid");
						long requestId = obj.optLong("rid");
						connectSent = true;
						recipients = obj.optInt("recipients");
						responded = true;
						// OutgoingMessage reads the result (isConnectSent, getLocations) once the command is done.
					}
					return;
				}

				// failed is set only for an error the server reported, and inboxFull only for an
				// exact "inbox full".
				failed = true;
				inboxFull = error.equals("inbox full");
			} catch (Throwable ex) {
				error = "invalid json";
				// Any exception while parsing or applying the reply sets done and is reported to
				// the handler as an unlabeled failure.
				done = true;
			}
		}

		Logger.logInfo(AppLog.startBuilder("Failed to send connect [").append(messageId).
			append("] to ").append(this.target).append(" (").
			append(target.tcp ? "TCP " : "UDP ").append(request.target).
			append(", ").append(error).append(")").toString());
		if (!responded) {
			responded = true;
			// The error text is passed on only when the server reported one; transport and parse
			// failures pass "".
			client.handleCommandError(this.target, (failed ? error : ""), obj, useAlternate, "message");
		}
	}

	@Override
	protected void onSendError(Packet request) {
		Logger.logWarning(AppLog.startBuilder("Failed to send connect [").append(messageId).
			append("] to ").append(target).append(" (").
			append((((TunnelTarget)request).tcp ? "TCP " : "UDP ")).append(request.target).
			append(", send error)").toString());
		// Only logs here, then leaves the handling to RequestLoop.
		super.onSendError(request);
	}

	@Override
	protected void onReadError(Packet request) {
		Logger.logWarning(AppLog.startBuilder("Failed to send connect [").append(messageId).
			append("] to ").append(target).append(" (").
			append((((TunnelTarget)request).tcp ? "TCP " : "UDP ")).append(request.target).
			append(", read error)").toString());
		super.onReadError(request);
	}

	public ItemList getLocations() {
		return locations;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getRecipients() {
		return recipients;
	}

	public boolean isConnectSent() {
		return connectSent;
	}

	public boolean hasNoLocations() {
		return noLocations;
	}

	public boolean isInboxFull() {
		return inboxFull;
	}

	/**
	 * Sends through a single address that the caller chooses. The UDP entry is always queued, even
	 * in TCP-only mode, and a TCP entry is added for a priority above 10, for example priority 20
	 * logs "[UDP x, TCP x]".
	 */
	public ConnectCommand(ClientSession session, ContactItem contact,
						   int messageId, String codec, byte[] codecHeader, int duration, ByteTransform encryptionKey,
						   String entryId, String subChannelName, String targetUserName,
						   ServerAddress location, long timestamp, String uid, boolean agc, Labeled author) {
		super(session);

		// Set up basic parameters
		this.target = contact;
		this.messageId = messageId;
		this.codec = codec;
		this.codecHeader = codecHeader;
		this.duration = duration;
		this.encryptionKey = encryptionKey;
		this.entryId = entryId;
		this.subchannel = subChannelName;
		this.forTarget = targetUserName;
		this.timestamp = timestamp;
		this.uid = uid;
		this.agc = agc;
		this.author = author;

		// Force the location given
		String sl = " through offline location [UDP " + location;
		// Setting alternateLocation makes buildRequest use this server's key and the "timestamp"
		// field.
		alternateLocation = location;
		requests.add(new ForcedEndpoint(location, false, true));
		if (location.getPriority() > 10) {
			requests.add(new ForcedEndpoint(location, true, true));
			sl = sl + ", TCP " + location;
		}
		sl = AppLog.concat(sl, "]");

		locations.add(location);
		Logger.logInfo("Sending connect [" + this.messageId + "] to " + contact + sl);
	}

	private ContactItem target;
	private int messageId;
	private String codec;
	private byte[] codecHeader;
	private int duration;
	private ByteTransform encryptionKey;
	private String entryId;
	private String subchannel;
	private String forTarget;
	private long timestamp;
	private String uid;
	private ServerAddress alternateLocation;
	private boolean agc;
	private String emergencyId;
	private Labeled author;
	/**
	 * Cache of the JSON body, filled by the first successful buildRequest.
	 */
	private byte[] payload;
	private boolean noLocations;
	private ItemList locations = new ObjectList();
	private boolean useAlternate;
	private int recipients;
	private boolean connectSent;
	/**
	 * Set by the first reply of either kind, which freezes connectSent and recipients.
	 */
	private boolean responded;
	private boolean failed;
	private boolean inboxFull;
	private boolean extendedTimeout;
}
