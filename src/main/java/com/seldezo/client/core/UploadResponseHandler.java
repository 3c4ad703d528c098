/*
 * Receives the outcome of a MessageStore upload and hands it to whatever waits on sender.waiter. A
 * success reply fills the shared PendingProfile, while an error reply or a status callback fills
 * the RetryState. Either path then sets flagHolder to true and wakes all waiters.
 */
package com.seldezo.client.core;

import app.collections.FlagHolder;
import app.collections.StringUtils;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;
import com.seldezo.platform.Strings;
import org.json.JSONException;
import org.json.JSONObject;

class UploadResponseHandler implements MessageStoreListener {
	final MessageShareSender sender;
	final PendingProfile profile;
	final RetryState retryState;
	final FlagHolder flagHolder;

	UploadResponseHandler(MessageShareSender sender, PendingProfile profile, RetryState retryState, FlagHolder flagHolder) {
		this.sender = sender;
		this.profile = profile;
		this.retryState = retryState;
		this.flagHolder = flagHolder;
	}

	@Override
	public void onChunks(MessageStore store, byte[][] content) {
		String response = StringUtils.decodeChunks(content);

		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);

				String status = obj.optString("status");

				if (status.equalsIgnoreCase("success")) {
					profile.name = obj.optString("ID", "");
					profile.value = obj.optString("URL", "");
					// The duplicate flag is read only when a non-empty URL came back.
					if (!Strings.isEmpty(profile.value)) {
						profile.enabled = obj.optBoolean("duplicate");
					}
				} else {
					retryState.retryCount = obj.optInt("error", 0);
					retryState.lastError = obj.optString("message");
				}
			} catch (JSONException ex) {
			}
		}

		// The flag and the wake-up follow even a null or malformed reply, so the waiting side is
		// released once the fields above are written.
		flagHolder.setValue(true);
		sender.waiter.wakeAll();
	}

	@Override
	public void onStatus(MessageStore store, int errorCode, String errorMessage) {
		retryState.retryCount = errorCode;
		retryState.lastError = errorMessage;
		flagHolder.setValue(true);
		sender.waiter.wakeAll();
	}
}
