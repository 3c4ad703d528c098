/*
 * Builds the leave_conversation request body for one conversation id as UTF-8 JSON.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;

import org.json.JSONObject;

public class LeaveConversationTask extends JsonRequest {
	protected LeaveConversationTask(ClientSession owner, String id) {
		super(owner);
		
		this.conversationId = id;
	}
	
	private final String conversationId;
	
	@Override
	protected byte[] buildPayload() {
		// A null id yields no payload. For id c1 the body is
		// {"command":"leave_conversation","id":"c1"}.
		if (conversationId == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("leave_conversation");
		sb.append("\",\"");
		sb.append("id");
		sb.append("\":");
		sb.append(JSONObject.quote(conversationId));
		sb.append("}");
		String json = sb.toString();
		return StringUtils.toUtf8Bytes(json);
	}
}
