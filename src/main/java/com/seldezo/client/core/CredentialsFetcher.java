package com.seldezo.client.core;

import app.transport.MessageStore;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.TimeUtils;

/**
 * Fetches credentials over HTTP and reports the result to a StatusListener, optionally through a
 * Dispatcher.
 */
public class CredentialsFetcher {
	/** Receives the fetched credentials (network URL, user, password) or the failure code. */
	public interface Listener {
		void onSuccess(String url, String user, String password);

		void onError(int error);
	}

	Dispatcher owner;
	Listener callback;

	public CredentialsFetcher(Dispatcher owner, Listener callback) {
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
		http.getAsync(rawUrl, null, true, true, null);
	}

	// The reply's outcome, as CredentialsCallback reports it
	void onCredentialsFailed(int error) {
		notifyError(this, error);
	}

	void onCredentialsReceived(String network, String user, String password) {
		notifyCredentials(this, network, user, password);
	}

	// Delivers an error to the callback, on the owner's thread if there is an owner
	static void notifyError(CredentialsFetcher fetcher, int error) {
		Listener callback = fetcher.callback;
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
		Listener callback = fetcher.callback;
		Dispatcher owner = fetcher.owner;
		// Without a callback the credentials are dropped silently.
		if (callback != null) {
			if (owner == null) {
				callback.onSuccess(first, second, third);
			} else {
				owner.post(() -> callback.onSuccess(first, second, third));
			}
		}
	}
	
}
