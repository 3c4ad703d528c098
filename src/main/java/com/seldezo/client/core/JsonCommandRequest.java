package com.seldezo.client.core;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.transport.ProtocolParser;

import org.json.JSONObject;

/**
 * A server command sent as one or more JSON chunks (a long list edit is split): the chunks go one
 * after another over the session's connection, the next once the previous one was answered
 * without error. Each accepted answer is handed to onResult with the "name" it gives back (null
 * when it gives none). Nothing is sent while chunks is null or empty.
 */
public abstract class JsonCommandRequest extends JsonRequestTask {

	/** The command's JSON texts, in the order they are sent. */
	protected ItemList chunks;

	private int index;

	protected JsonCommandRequest(ClientSession session) {
		super(session);
	}

	/** Sends the chunks. */
	public void start() {
		if ((chunks == null) || chunks.empty()) {
			return;
		}
		index = 0;
		start((Runnable) null);
	}

	@Override
	protected byte[] buildBody() {
		Object chunk = ((chunks != null) && (index < chunks.size())) ? chunks.get(index) : null;
		return (chunk != null) ? StringUtils.toUtf8Bytes(chunk.toString()) : null;
	}

	@Override
	protected void onResponse(Packet packet) {
		super.onResponse(packet);
		if (!isSucceeded() || packet.failed) {
			return;
		}
		String value = null;
		ProtocolParser response = packet.response;
		if (response != null) {
			try {
				JSONObject root = new JSONObject(response.getRawText());
				value = root.has("name") ? root.optString("name") : null;
			} catch (Throwable ignored) {
				// The command was accepted; an answer without JSON carries no value.
			}
		}
		onResult(value);
		if (++index < chunks.size()) {
			requests.add(new Packet());
		}
	}

	/** An answer of the server to one chunk that was accepted. */
	protected abstract void onResult(String value);
}
