/*
 * Builds the body of an add_to_conversation command by hand as UTF-8 JSON: a users array of quoted
 * user ids, then the conversation's raw name under id.
 */
package com.seldezo.client.core;

import app.collections.StringUtils;
import app.contacts.AdhocConversation;
import app.util.text.builders.StringBuilders;

import org.json.JSONObject;

public class AddToConversationRequest extends JsonRequest {
	private String[] userIds;
	private String conversationId;

	protected AddToConversationRequest(ClientSession client,
			AdhocConversation conversation, String[] userIds) {
		super(client);
		this.userIds = userIds;
		this.conversationId = conversation.getRawName();
	}

	@Override
	protected byte[] buildPayload() {
		StringBuilder payload = StringBuilders.start("{\"", "command", "\":\"",
				"add_to_conversation", "\",\"");
		payload.append("users").append("\":[");

		// Commas go before every element but the first, so ids a and b give ["a","b"] and an empty
		// array gives [].
		for (int i = 0; i < userIds.length; i++) {
			if (i > 0) {
				payload.append(",");
			}
			// JSONObject.quote escapes each id, so quotes or backslashes in an id cannot break the
			// JSON text.
			payload.append(JSONObject.quote(userIds[i]));
		}
		StringBuilders.appendAll(payload, "],\"", "id", "\":");
		payload.append(JSONObject.quote(conversationId));
		payload.append("}");
		return StringUtils.toUtf8Bytes(payload.toString());
	}
}
