/*
 * Shares recorded messages step by step on a background thread. It looks up the given ids in the
 * message history, loads their audio, builds and sends metadata, uploads the data when the reply
 * requires it, and reports the outcome through the sender. Each failing step ends with its own
 * negative code. A signaled canceller after loading or sending ends with onDone instead. The
 * RetryState passed to sendMeta and uploadData can carry a code and text that replace the
 * defaults.
 */
package com.seldezo.client.core;

import app.collections.BackgroundTask;
import app.collections.ItemList;
import app.collections.WaitSignal;
import app.history.HistoryItem;
import app.history.VoiceHistoryItem;
import app.history.MessageHistory;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

class ShareMessagesTask extends BackgroundTask {
	ShareMessagesTask(MessageShareSender sender, String name, String[] messages, ClientSession client,
			String shareTarget, String shareKey) {
		super(name);
		this.sender = sender;
		this.messages = messages;
		this.client = client;
		this.shareTarget = shareTarget;
		this.shareKey = shareKey;
	}
	
	private final MessageShareSender sender;
	private final String[] messages;
	private final ClientSession client;
	private final String shareTarget;
	private final String shareKey;
	
	@Override
	protected void execute() {
		// An empty id array, and a list in which nothing matches a voice item, both report code -1
		// with the same text.
		if (messages.length == 0) {
			sender.onError(-1, "empty list of messages");
			return;
		}
		ItemList items = new ObjectList();
		MessageHistory history = client.getMessageHistory();
		if (history != null) {
			// Only found messages of type VoiceHistoryItem are shared; other ids are skipped.
			for (String mid : messages) {
				HistoryItem current = history.findMessage(mid);
				if (current instanceof VoiceHistoryItem) {
					items.add(current);
				}
			}
		}
		if (items.empty()) {
			sender.onError(-1, "empty list of messages");
			return;
		}
		// The task's canceller is passed into each long call and tested after loading and after
		// sending, so a cancel there is reported as onDone rather than as an error.
		WaitSignal canceller = getCanceller();
		ItemList audio = sender.loadMessageData(client, items, canceller);
		if (canceller.isSignaled()) {
			sender.onDone();
			return;
		}
		if (audio == null) {
			// Codes run from -2 for audio loading and -3 for request building to -4 for the
			// metadata send and -5 for the upload.
			sender.onError(-2, "failed to read audo data");
			return;
		}
		String request = MessageShareSender.buildMeta(client, audio, shareTarget, shareKey);
		if (request == null) {
			sender.onError(-3, "failed to create request");
			return;
		}
		RetryState retryState = new RetryState(null);
		PendingProfile operation = sender.sendMeta(client, request, canceller, retryState);
		if (canceller.isSignaled()) {
			sender.onDone();
			return;
		}
		if ((operation == null) || (MediaUtils.isEmpty(operation.name))) {
			// Defaults apply only when sendMeta left retryCount at 0 and lastError empty. For
			// example, retryCount 0 with no text gives onError(-4, "failed to initiate sharing").
			if (retryState.retryCount == 0) {
				retryState.retryCount = -4;
			}
			if (MediaUtils.isEmpty(retryState.lastError)) {
				retryState.lastError = "failed to initiate sharing";
			}
			sender.onError(retryState.retryCount, retryState.lastError);
			return;
		}
		// When enabled is false the data is uploaded and the upload result becomes the shared
		// value; when it is true the value from the metadata reply is used as is.
		if (!operation.enabled) {
			operation.value = sender.uploadData(client, operation.name, audio, canceller, retryState);
			if (MediaUtils.isEmpty(operation.value)) {
				if (retryState.retryCount == 0) {
					retryState.retryCount = -5;
				}
				if (MediaUtils.isEmpty(retryState.lastError)) {
					retryState.lastError = "failed to upload shared messages";
				}
				sender.onError(retryState.retryCount, retryState.lastError);
				return;
			}
		}
		// Reports the shared value together with the number of loaded audio items.
		sender.onResult(operation.value, audio.size());
	}
}
