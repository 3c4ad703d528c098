/*
 * Sends a "send_location" command with coordinates, accuracy and author to a contact. The
 * constructor chooses the target addresses, queues one Packet per address in the inherited
 * requests list, and builds the whole JSON payload once. buildRequest wraps that payload for each
 * connection; it encrypts with a verifier for type-0 contacts and sends plaintext for others.
 * onResponse records error, rid, recipients and whether any reply succeeded.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.codec.ByteTransform;
import app.codec.Verifier;
import app.transport.Transport;
import app.transport.ServerAddress;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.collections.ItemList;
import app.collections.StringUtils;


import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;
import com.seldezo.platform.AppServices;

public class LocationCommand extends RequestLoop {

	/**
	 * Type-0 contacts get encrypted sends to one alternate address or to their filtered members;
	 * other contacts get plaintext sends to every member.
	 */
	public LocationCommand(ClientSession session, ByteTransform encryptionKey, String uid,
						   ContactItem contact, double latitude, double longitude, String rgl, double accuracy, long timestamp, boolean useAlternate, boolean flagEight, String emergencyId, Labeled author) {
		super(session);

		this.encryptionKey = encryptionKey;
		this.contact = contact;
		this.latitude = latitude;
		this.longitude = longitude;
		// A null rgl is stored as "" so the quoted JSON value is never null.
		this.rgl = rgl == null ? "" : rgl;
		this.accuracy = accuracy;
		this.emergencyId = emergencyId;
		this.author = author;

		String location = null;
		if (this.contact != null) {
			StringBuilder sb = new StringBuilder();
			int cnt = 0;
			if (this.contact.getType() == 0) {
				int status = contact.getEffectiveStatus();
				// Only statuses 1 to 5 queue anything; any other status leaves requests empty and
				// logs the "can't send" warning.
				if ((status == 1) ||
					(status == 2) ||
					(status == 4) ||
					(status == 3) ||
					(status == 5)) {
					// Choose the single location to send this to (offline location or last known)
					ServerAddress lm;
					if (status == 1) {
						lm = null;
						sb = new StringBuilder(" through offline location");
					} else {
						// The last-message address is used only when useAlternate is set and
						// isFlagEight rejects it. If that address is null, the send falls back to
						// the direct members.
						if (useAlternate && !contact.isFlagEight(flagEight)) {
							lm = contact.getLastMessage();
							if (lm != null) {
								// useTimestamp marks an alternate-address send: it selects the
								// server key in buildRequest and the "timestamp" field name.
								this.useTimestamp = true;
								sb = new StringBuilder(" through alternate location");
							} else {
								sb = new StringBuilder(" directly at");
							}
						} else {
							// Direct
							lm = null;
							sb = new StringBuilder(" directly at");
						}
					}
					// Set for every status in this list, even if no member survives the filter
					// below.
					encrypted = true;
					if (lm != null) {
						Packet request = new Packet();
						request.target = lm;
						requests.add(request);
						sb.append(" [UDP ");
						sb.append(request.target);
						sb.append("]");
						cnt++;
					} else {
						ItemList members = contact.getMembers();
						sb.append(" [");
						if (members != null && members.size() > 0) {
							for (int i = 0; i < members.size(); i++) {
								ServerAddress member = (ServerAddress)members.get(i);
								if (member != null) {
									// For a contact that is not enabled, a status other than 1
									// keeps only priority-30 addresses.
									if (!contact.isEnabled() && status != 1 && member.getPriority() != 30)
										continue;
									Packet request = new Packet();
									request.target = member;
									requests.add(request);
									// cnt counts queued requests: it drives comma placement and
									// decides between the info log and the warning.
									if (++cnt > 1)
										sb.append(", ");
									sb.append("UDP ");
									sb.append(request.target);
								}
							}
						}
						sb.append("]");
					}
				}
			} else {
				// Every non-null member is queued with no filtering, and encrypted stays false, so
				// these sends go out in plaintext.
				sb.append(" [");
				ItemList members = contact.getMembers();
				if (members != null) {
					for (int i = 0; i < members.size(); i++) {
						ServerAddress member = (ServerAddress)members.get(i);
						if (member != null) {
							Packet request = new Packet();
							request.target = member;
							requests.add(request);
							if (++cnt > 1)
								sb.append(", ");
							sb.append("TCP ");
							sb.append(request.target);
						}
					}
				}
				sb.append("]");
			}
			if (cnt > 0) {
				Logger.logInfo(AppLog.startBuilder("Sending ").append(encrypted ? "encrypted" : "plaintext").append(" location to ").append(contact).append(" ").append(sb).toString());
			} else {
				Logger.logWarning("Can't send location to offline " + contact);
			}
		}

		// The payload is fixed here, so the audio controller's nextId is consumed once per command
		// and later changes are not reflected.
		StringBuffer sb = new StringBuffer();
		sb.append("{\"");
		sb.append("command").append("\":\"").append("send_location");
		sb.append("\",\"").append("rgl").append("\":").append(JSONObject.quote(this.rgl));
		sb.append(",\"").append("latitude").append("\":").append(this.latitude);
		sb.append(",\"").append("longitude").append("\":").append(this.longitude);
		sb.append(",\"").append("acc").append("\":").append(this.accuracy);
		sb.append(",\"").append("to").append("\":").append(JSONObject.quote(this.contact != null ? this.contact.getRawName() : location));
		sb.append(",\"").append("author_full_name").append("\":").append(JSONObject.quote(author.getLabel()));
		sb.append(",\"").append("id").append("\":").append(client.getAudioController().nextId());

		if (!MediaUtils.isEmpty(this.emergencyId)) {
			sb.append(",\"").append("emergency_id").append("\":\"").append(this.emergencyId).append("\"");
		}

		if (uid != null) {
			sb.append(",\"").append("uid").append("\":").append(JSONObject.quote(uid));
		}

		// Seconds, not milliseconds: 12345 ms is sent as 12.
		sb.append(",\"").append(useTimestamp ? "timestamp" : "sts").append("\":").append(timestamp / 1000L);

		sb.append("}");
		payload = StringUtils.toUtf8Bytes(sb.toString());
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}

	@Override
	protected Transport createConnection(Packet request) {
		// The same parser kind is used for every request, whichever branch queued it.
		return createParser(1);
	}

	@Override
	protected byte[] buildRequest(Packet request) {
		if (request == null)
			return null;
		Transport connection = request.connection;
		ContactItem contact = this.contact;
		// With a null contact no packet is built, although the payload already exists.
		if (connection == null || contact == null)
			return null;

		if (encrypted) {
			Verifier verifier = null;
			// Alternate-address sends use the target server's key. Direct sends use the contact's
			// group verifier, which is created and stored on the contact if it is missing.
			if (useTimestamp) {
				verifier = client.getServerInfo().getKey(request.target);
			} else {
				verifier = contact.getGroupInfo();
				if (verifier == null) {
					verifier = client.createVerifier(contact);
					contact.setGroupInfo(verifier);
				}
			}
			// Without a verifier this request is skipped; the other queued requests can still go
			// out.
			if (verifier == null) {
				AppLog.appendAndLog(new StringBuilder().append("Failed to send location to ").append(contact).append(" ("), request.target, ", no public key)");
				return null;
			}
			return MessageBuilder.buildPacket(false, payload, hostName, connection.getRemoteId(), connection.getSequence(), true,
				accountName, AppServices.getDeviceInfo(), null, null, null, verifier, encryptionKey, false);
		}

		return MessageBuilder.buildPacket(false, payload, hostName, connection.getRemoteId(), connection.getSequence(), true,
			accountName, AppServices.getDeviceInfo(), null, null, null, null, null, false);
	}

	@Override
	protected void onResponse(Packet request) {
		ProtocolParser p = request.response;
		boolean ok = false;
		// Reset for each reply, so getError reflects the last reply, while sent stays true once
		// any reply has succeeded.
		this.error = "unrecognized content";
		if (p != null && p.getType() == 0) {
			try {
				JSONObject obj = new JSONObject(p.getLength());
				this.error = obj.optString("error", "");
				this.rid = obj.optLong("rid");
				this.recipients = obj.optInt("recipients");
				if (this.error.length() == 0)
					ok = true;
			} catch (Throwable ex) {
				this.error = "can't parse";
			}
		}
		if (ok) {
			sent = true;
			AppLog.appendAndLog(AppLog.startBuilder("Sent location to ").append(this.contact).append(" ("), request.target, ")");
		} else {
			Logger.logInfo(AppLog.startBuilder("Failed to send location to ").append(this.contact).
				append(" (").append(request.target).append(", error: ").
				append(this.error).append(")").toString());
		}
	}

	public String getError() {
		return error;
	}

	public int getRecipients() {
		return recipients;
	}

	public long getRid() {
		return rid;
	}

	public boolean isSent() {
		return sent;
	}

	private String rgl;
	private byte[] payload;
	private String error;
	private boolean sent;
	private int recipients;
	private long rid;
	private double latitude;
	private double longitude;
	private double accuracy;
	private ContactItem contact;
	private ByteTransform encryptionKey;
	private boolean useTimestamp;
	private boolean encrypted;
	private String emergencyId;
	private Labeled author;
}
