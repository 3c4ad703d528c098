/*
 * Builds the create_conversation request body as UTF-8 JSON from a user list and a conversation
 * name.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;

import org.json.JSONObject;

public class CreateConversationTask extends JsonRequest {
	protected CreateConversationTask(ClientSession owner, String[] users, String name) {
		super(owner);
		
		this.users = users;
		this.conversationName = name;
	}
	
	private String[] users;
	
	private String conversationName;
	
	@Override
	protected byte[] buildPayload() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("create_conversation");
		sb.append("\",\"");
		sb.append("users");
		sb.append("\":[");
		// Each user is quoted and separated by commas. For users a and b and name x the body is
		// {"command":"create_conversation","users":["a","b"],"conversation_name":"x"}. An empty
		// array gives "users":[].
		for (int i = 0; i < users.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(JSONObject.quote(users[i]));
		}
		sb.append("],\"");
		sb.append("conversation_name");
		sb.append("\":");
		sb.append(JSONObject.quote(conversationName));
		sb.append("}");
		String json = sb.toString();
		return StringUtils.toUtf8Bytes(json);
	}
}
