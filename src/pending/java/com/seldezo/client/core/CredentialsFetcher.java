package com.seldezo.client.core;

import app.transport.MessageStore;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.TimeUtils;

/**
 * Fetches credentials over HTTP and reports the result to a StatusListener, optionally through a
 * Dispatcher.
 */
public class CredentialsFetcher {
	Dispatcher owner;
	StatusListener callback;

	public CredentialsFetcher(Dispatcher owner, StatusListener callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	public void fetch(String rawUrl) {
		MessageStore http = new HttpClient();
		long startTime = TimeUtils.getElapsedMillis();
		CredentialsCallback listener = new CredentialsCallback(this, http, startTime, rawUrl);
		http.setListener(listener);
		// The timeout is 10 seconds. The listener keeps the client, start time and URL for
		// reporting.
		http.setTimeout(10000);
		Logger.logInfo("(ASO) Requesting credentials from [" + rawUrl + "]");
		http.request(rawUrl, null, true, true, null);
	}

	// Delivers an error to the callback, on the owner's thread if there is an owner
	static void notifyError(CredentialsFetcher fetcher, int error) {
		StatusListener callback = fetcher.callback;
		Dispatcher owner = fetcher.owner;
		// Without a callback the error is dropped silently.
		if (callback != null) {
			if (owner == null) {
				callback.onError(error);
			} else {
				owner.post(() -> callback.onError(error));
			}
		}
	}

	// Delivers the credentials to the callback, on the owner's thread if there is an owner
	static void notifyCredentials(CredentialsFetcher fetcher, String first, String second, String third) {
		StatusListener callback = fetcher.callback;
		Dispatcher owner = fetcher.owner;
		// Without a callback the credentials are dropped silently.
		if (callback != null) {
			if (owner == null) {
				callback.onCredentials(first, second, third);
			} else {
				owner.post(() -> callback.onCredentials(first, second, third));
			}
		}
	}
	
}
