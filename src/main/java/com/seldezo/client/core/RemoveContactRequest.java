package com.seldezo.client.core;

import app.collections.StringUtils;

import org.json.JSONObject;

/**
 * This request implements the "remove_contact" command.
 */
public class RemoveContactRequest extends JsonRequestTask
{
	/**
	 * Creates a "remove contact" request for the specified user or channel.
	 * 
	 * @param session
	 * The current core session.
	 * 
	 * @param name
	 * Contact name.
	 * 
	 * @param isChannel
	 * A boolean value that specifies whether the contact to be removed is a user or a channel.
	 */
	public RemoveContactRequest(ClientSession session, String name, boolean isChannel)
	{
		super(session);
		this.contactName = name;
		this.channelFlag = isChannel;
	}

	private String contactName;
	private boolean channelFlag;

	/**
	 * Example: channel "x" gives {"command":"remove_contact","name":"x","channel":true}. For a
	 * user the channel key is left out entirely.
	 */
	@Override
	protected byte[] buildBody()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("remove_contact");
		sb.append("\",\"");
		sb.append("name");
		sb.append("\":");
		sb.append(JSONObject.quote(contactName));
		if (channelFlag)
		{
			sb.append(",\"");
			sb.append("channel");
			sb.append("\":true");
		}
		sb.append("}");
		return StringUtils.toUtf8(sb.toString());
	}
}
