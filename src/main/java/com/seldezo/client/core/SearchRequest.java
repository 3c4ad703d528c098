package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.ContactItem;

import com.seldezo.platform.ObjectList;

/**
 * One channel search of the find-channel screen: the search URL is fetched (as ChannelSearch
 * does, 20 second timeout) and the channels found, or the failure, are handed to onResults or
 * onError with the URL that was asked, so the screen can retry once with another address.
 */
public abstract class SearchRequest extends ChannelSearch {

	private volatile String address;

	/** Starts the search at url (the full search URL). */
	public void start(String url) {
		address = url;
		startSearch(url);
	}

	public void execute(String url) {
		start(url);
	}

	/** The URL of the last search. */
	public String getAddress() {
		return address;
	}

	/** True once the last search failed, whatever the cause. */
	public boolean hasError() {
		return isFailed();
	}

	/**
	 * True when the last search failed without a reply that could be read as a failure of the
	 * search itself: the server could not be reached (no bad JSON, no timeout). Such a search is
	 * worth retrying at another address.
	 */
	public boolean isConnectError() {
		return isFailed() && !isBadJson() && !isTimedOut();
	}

	public boolean isCancelled() {
		return isConnectError();
	}

	public boolean isTimeoutError() {
		return isFailed() && isTimedOut();
	}

	@Override
	public final void onSearchResults(ChannelSearch search, String query, ItemList channels) {
		// A suggestion or trending search (not find_channels) is listed by the channels' names.
		if (address != null && !address.contains("/find_channels")) {
			ItemList names = new ObjectList();
			for (int i = 0; i < channels.size(); i++) {
				names.add(((ContactItem) channels.get(i)).getName());
			}
			channels = names;
		}
		onResults(this, query, channels);
	}

	@Override
	public final void onSearchFinished(ChannelSearch search, String query) {
		onError(this, query);
	}

	/** The channels found by the search at address. */
	public abstract void onResults(SearchRequest sender, String address, ItemList contacts);

	/** The search at address failed. */
	public abstract void onError(SearchRequest sender, String address);
}
