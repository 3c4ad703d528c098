/*
 * Builds the JSON body of an add_contact command for either a channel or an invite. The two static
 * factories fill the private constructor's fields, and buildBody reads them. For a channel it adds
 * "channel":true and a non-empty passhash. For an invite it adds a non-empty invite.
 */
package com.seldezo.client.core;

import com.seldezo.client.core.AppLog;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class AddContactRequest extends JsonRequestTask {
	
	private boolean channel;
	private String contactName;
	private String invite;
	private String passhash;
	
	private AddContactRequest(ClientSession client) {
		super(client);
	}
	
	/**
	 * Sets channel to true, so buildBody writes the channel branch and ignores invite.
	 */
	public static AddContactRequest newChannel(ClientSession client, String name, String passhash) {
		AddContactRequest r = new AddContactRequest(client);
		r.contactName = name;
		r.passhash = passhash;
		r.channel = true;
		return r;
	}

	/**
	 * Leaves channel false, so buildBody writes only name and an optional invite.
	 */
	public static AddContactRequest newInvite(ClientSession client, String name, String invite) {
		AddContactRequest r = new AddContactRequest(client);
		r.contactName = name;
		r.invite = invite;
		return r;
	}

	@Override
	protected byte[] buildBody() {
		// The JSON is built by hand, and each value goes through JSONObject.quote. For example,
		// newChannel(c, "Team", "") gives {"command":"add_contact","name":"Team","channel":true},
		// because an empty passhash is left out.
		StringBuilder q = new StringBuilder();
		String name = "name";
		q.append("{\"");
		q.append("command");
		q.append("\":\"");
		q.append("add_contact");
		q.append("\",\"");
		q.append(name);
		q.append("\":");
		q.append(JSONObject.quote(this.contactName));
		if (channel) {
			String channel = "channel";
			q.append(",\"");
			q.append(channel);
			q.append("\":true");
			if (!MediaUtils.isEmpty(passhash)) {
				name = "passhash";
				q.append(",\"");
				q.append(name);
				q.append("\":");
				q.append(JSONObject.quote(passhash));
			}
		} else {
			if (!MediaUtils.isEmpty(invite)) {
				String invite = "invite";
				q.append(",\"");
				q.append(invite);
				q.append("\":");
				q.append(JSONObject.quote(this.invite));
			}
		}
		// The builder and the closing brace go to AppLog.appendToBytes, which produces the body
		// that is returned.
		return AppLog.appendToBytes(q, "}");
	}
}
