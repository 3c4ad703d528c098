/*
 * Starts an asynchronous HTTP GET with a 20-second timeout. The reply goes to a BleScanCallback
 * holding this fetcher, the start time on the elapsed clock and the caller's listener.
 */
package com.seldezo.client.core;

import app.transport.MessageStore;
import com.seldezo.platform.HttpClient;
import com.seldezo.platform.TimeUtils;

public class HttpFetcher {
	final AppLog owner;

	public HttpFetcher(AppLog owner) {
		this.owner = owner;
	}
	
	public void fetch(String url, ItemsListener listener) {
		long startTime = TimeUtils.getElapsedMillis();
		BleScanCallback callback = new BleScanCallback(this, startTime, listener);
		MessageStore http = new HttpClient();
		http.setListener(callback);
		http.setTimeout(20000);
		http.getAsync(url, null, true, true, null);
	}

}
