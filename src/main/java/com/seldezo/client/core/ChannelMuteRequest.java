/*
 * Serializes a channel_report_mute command with user, channel, muted flag and users count into
 * UTF-8 bytes and passes them to the base command task at construction.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ChannelMuteRequest extends SimpleCommandTask
{
	
	public ChannelMuteRequest(ClientSession client, String username, String channel, boolean muted, int usersCount) throws JSONException {
		super(client, StringUtils.toUtf8Bytes(buildCommand(username, channel, muted, usersCount)));
	}

	private static String buildCommand(String username, String channel, boolean muted, int usersCount) {
		JSONObject root = new JSONObject();
		// A put that throws is caught here, so the command keeps only the keys set before it.
		try {
			root.put("command", "channel_report_mute");
			root.put("user", username);
			root.put("channel", channel);
			root.put("muted", muted);
			root.put("users_count", usersCount);
		} 
		catch (JSONException ex)
		{
		}
		return root.toString();
	}


}
