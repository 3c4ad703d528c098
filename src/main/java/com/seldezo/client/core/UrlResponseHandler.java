package com.seldezo.client.core;

import app.collections.FlagHolder;
import app.collections.StringUtils;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import org.json.JSONException;
import org.json.JSONObject;

class UrlResponseHandler implements MessageStoreListener {

	UrlResponseHandler(MessageShareSender owner, String[] output,
			RetryState result, FlagHolder handlerCalled) {
		this.owner = owner;
		this.urls = output;
		this.result = result;
		this.callback = handlerCalled;
	}

	@Override
	public void onChunks(MessageStore sender, byte[][] chunks) {
		String data = StringUtils.decodeChunks(chunks);
		if (data != null) {
			try {
				JSONObject msg = new JSONObject(data);
				// The status is compared ignoring case. On success only urls[0] is written, and it
				// is "" when URL is absent.
				if (msg.optString("status").equalsIgnoreCase("success")) {
					this.urls[0] = msg.optString("URL", "");
				} else {
					int code = msg.optInt("error", 0);
					String message = msg.optString("message", "");
					this.result.retryCount = code;
					this.result.lastError = message;
				}
			} catch (JSONException err) {
				// ... проссылаем исключение
			}
		}
		// The flag is set before the signal in every path, so the waiting side can tell that a
		// reply arrived.
		this.callback.setValue(true);
		this.owner.waiter.wakeAll();
	}

	@Override
	public void onStatus(MessageStore sender, int code, String message) {
		this.result.retryCount = code;
		this.result.lastError = message;
		this.callback.setValue(true);
		this.owner.waiter.wakeAll();
	}

	final MessageShareSender owner;

	final String[] urls;

	final RetryState result;

	final FlagHolder callback;
}
