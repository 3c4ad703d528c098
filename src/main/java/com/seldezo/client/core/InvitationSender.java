/*
 * Posts invitations as one JSON document over HTTP: the sender, a to array of users followed by
 * channels, optional channel details, and an app string of platform and version. Subclasses hear
 * back through onNoInvitations when there is nothing to send and onInvitationError when the
 * document cannot be built. The onBeforeSend hook runs just before posting, and the reply goes to
 * an InvitationCallback.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.Channel;
import app.transport.MessageStore;

import com.seldezo.platform.AppVersion;
import com.seldezo.platform.DeviceInfo;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.PowerManagerImpl;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InvitationSender {
	public void sendInvitations(String from, ItemList users, ItemList channels,
			ItemList historyChannels, boolean shortenLinks) {
		// History channels alone do not count: with no users and no channels nothing is posted.
		if ((channels == null || channels.empty())
				&& (users == null || users.empty())) {
			onNoInvitations(null, null, null);
			return;
		}
		JSONObject root = new JSONObject();
		try {
			root.put("from", from);
			JSONArray recipients = new JSONArray();
			if (users != null) {
				for (int i = 0; i < users.size(); i++) {
					recipients.put(users.get(i));
				}
			}
			if (channels != null) {
				for (int i = 0; i < channels.size(); i++) {
					recipients.put(channels.get(i));
				}
			}
			root.put("to", recipients);
			if (historyChannels != null && !historyChannels.empty()) {
				JSONArray channellist = new JSONArray();
				JSONObject channeldata;
				Channel info;
				for (int i = 0; i < historyChannels.size(); i++) {
					channeldata = new JSONObject();
					// Every history entry must be a Channel; anything else throws inside the try
					// and ends in onInvitationError with nothing sent.
					info = (Channel) historyChannels.get(i);
					channeldata.put("name", info.getRawName());
					if (((Channel) historyChannels.get(i)).isPasswordProtected()) {
						// The password hash is added only for password-protected channels.
						channeldata.put("passhash", info.getPasswordHash());
					}
					channellist.put(channeldata);
				}
				root.put("channels", channellist);
			}
			root.put("app", DeviceInfo.getPlatformName() + " "
					+ AppVersion.getVersionName());
		} catch (Exception exc) {
			onInvitationError();

			return;
		}
		onBeforeSend();
		final MessageStore httpClient = new HttpClient();
		InvitationCallback handler = new InvitationCallback(this, httpClient, users,
				channels, shortenLinks);
		PowerManagerImpl.getInstance().acquireWakeLock("send invitations");
		// The listener is attached before the post so the callback is in place for the reply.
		httpClient.setListener(handler);
		httpClient.post(
				"http://i.example",
				root.toString(), "application/json", null, true, true, null);
	}

	protected void onBeforeSend() {
	}

	public abstract void onNoInvitations(String token, ItemList users,
			ItemList channels);

	public abstract void onInvitationError();
}
