/*
 * Builds the request body for a conversation rename as UTF-8 JSON. The body carries the command
 * name, the conversation id and the new name. Sending and reading are left to JsonRequest.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;

import org.json.JSONObject;

public class RenameConversationCommand extends JsonRequest {
	private final String conversationId;
	private final String conversationName;
	
	protected RenameConversationCommand(ClientSession network, String conversationId, String conversationName) {
		super(network);
		this.conversationId = conversationId;
		this.conversationName = conversationName;
	}

	@Override
	protected byte[] buildPayload() {
		// Without an id, no payload is built and null is returned.
		if (conversationId == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{\"");
		sb.append("command");
		sb.append("\":\"");
		sb.append("rename_conversation");
		sb.append("\",\"");
		sb.append("id");
		sb.append("\":");
		sb.append(JSONObject.quote(conversationId));
		sb.append(",\"");
		sb.append("conversation_name");
		sb.append("\":");
		// A null name is sent as an empty string. Example: id "a" with a null name gives
		// {"command":"rename_conversation","id":"a","conversation_name":""}.
		sb.append(JSONObject.quote(conversationName == null ? "" : conversationName));
		sb.append("}");
		return StringUtils.toUtf8Bytes(sb.toString());
	}
}
