/*
 * Sends a vote on a channel item to every member server of the channel. The constructor builds the
 * JSON body once and adds one Packet per non-null member address. The overrides supply the signed
 * request for each packet and handle its response, read errors and send errors. The parsed counts
 * and the error text are kept in fields that the getters read.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.Channel;
import com.seldezo.client.core.AppLog;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class VoteRequest extends RequestLoop {

	public VoteRequest(ClientSession client, Channel channel, String vote, int likes) {
		super(client);
		this.contact = channel;
		// A null channel or an empty vote leaves the body null and the packet list empty.
		if (contact == null || MediaUtils.isEmpty(vote)) {
			return;
		}

		StringBuilder q = new StringBuilder();
		q.append("{\"");
		q.append("command");
		q.append("\":\"");
		q.append("vote");
		q.append("\",\"");
		q.append("vid");
		q.append("\":");
		q.append(JSONObject.quote(vote));
		q.append(",\"");
		q.append("action");
		q.append("\":\"");
		// The sign of likes picks the action: 0 gives "remove", positive gives "like", negative
		// gives "unlike". For example, vote "v1" with likes -3 gives
		// {"command":"vote","vid":"v1","action":"unlike"}.
		q.append(likes == 0 ? "remove" : (likes > 0 ? "like" : "unlike"));
		q.append("\"}");
		this.requestBody = StringUtils.toUtf8Bytes(q.toString());
		
		ItemList contactMembers = channel.getMembers();
		if (contactMembers != null && contactMembers.size() > 0) {
			for (int i = 0; i < contactMembers.size(); i++) {
				ServerAddress member = (ServerAddress)contactMembers.get(i);
				if (member == null) {
					continue;
				}
				
				Packet p = new Packet();
				p.target = member;
				requests.add(p);
			}
		}
	}
	
	@Override
	protected Transport createConnection(Packet p) {
		return createParser(1);
	}

	@Override
	protected byte[] buildRequest(Packet p) {
		if (p == null) {
			return null;
		}

		Transport pc = p.connection;
		if (pc == null || this.contact == null) {
			return null;
		}

		// A missing verifier is created and cached on the channel only for type 0 channels. Other
		// types without one cannot be signed.
		Verifier vi = this.contact.getGroupInfo();
		if (vi == null && this.contact.getType() == 0) {
			vi = client.createVerifier(this.contact);
			this.contact.setGroupInfo(vi);
		}

		if (vi != null) {
			// Each packet is signed with its own connection's session id and key around the shared
			// body.
			return MessageBuilder.buildSignedPacket(false, requestBody, hostName,
					pc.getSessionId(), pc.getSessionKey(), accountName,
					client.getCurrentUsername(), null, null, null, vi, false);
		} else {
			// Logs the failure and returns null for this packet.
			AppLog.appendAndLog(new StringBuilder("Failed to send a vote to ").append(this.contact).append(" ("), p.target, ", no public key)");
		}
		return null;
	}

	@Override
	protected void onResponse(Packet p) {
		JSONObject json = null;
		ProtocolParser r = p.response;
		// Only a type 0 response is parsed. An empty "error" means success, and only then are the
		// counts read.
		if (r != null && r.getType() == 0) {
			try {
				json = new JSONObject(r.getContent());
				this.error = json.optString("error", "");
				if (this.error.length() == 0) {
					this.likes = json.optInt("like");
					this.unlikes = json.optInt("unlike");
					this.votes = json.optInt("votes");
				}
			} catch (Throwable ignored) {
				this.error = "can't parse";
			}
		} else {
			this.error = "unrecognized content";
		}

		// Each response overwrites error and the counts, so with several members the fields show
		// the last response handled. Once a member succeeds, sent stays true.
		if (this.error != null && this.error.length() == 0) {
			this.sent = true;
			AppLog.appendAndLog(new StringBuilder("Sent image review to ").append(contact).append(" ("), p.target, ")");
		} else {
			Logger.logInfo("Failed to send image review to " + this.contact + " (" + p.target + ", error: " + this.error + ")");
		}
	}

	@Override
	protected void onReadError(Packet p) {
		this.error = "read error";
		AppLog.appendAndLog(new StringBuilder("Failed to send a vote to ").append(this.contact).append(" ("), p.target, ", read error)");
		super.onReadError(p);
	}
	
	@Override
	protected void onSendError(Packet p) {
		this.error = "send error";
		AppLog.appendAndLog(new StringBuilder("Failed to send a vote to ").append(this.contact).append(" ("), p.target, ", send error)");
		super.onSendError(p);
	}

	@Override
	protected int timeoutMillis() {
		// Each exchange is limited to 5000 ms.
		return 5000;
	}
	
	private Channel contact;
	private String error;
	private byte[] requestBody;
	private int likes;
	private int unlikes;
	private int votes;
	private boolean sent;

	public int getUnlikes() {
		return unlikes;
	}

	public int getLikes() {
		return likes;
	}

	public int getVotes() {
		return votes;
	}

	public boolean isSent() {
		return sent;
	}
}
