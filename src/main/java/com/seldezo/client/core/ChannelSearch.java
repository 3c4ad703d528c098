package com.seldezo.client.core;

import app.collections.ItemList;
import app.transport.MessageStore;

import com.seldezo.platform.HttpClient;
import com.seldezo.platform.TimeUtils;

public abstract class ChannelSearch
{
	/**
	 * These describe only the most recent search. startSearch clears all three and the callback
	 * sets them.
	 */
	boolean failed;
	boolean badJson;
	boolean timedOut;

	/**
	 * @return
	 * <code>true</code> if the most recent search did not succeed. If this value is <code>true</code>,
	 * {@link #isBadJson()} and {@link #isTimedOut()} values can be also checked.
	 */
	public boolean isFailed()
	{
		return failed;
	}

	/**
	 * This value is applicable only if {@link #isFailed()} returns <code>true</code>.
	 * 
	 * @return
	 * <code>true</code> if the most recent search failed because of a bad JSON reply.
	 */
	public boolean isBadJson()
	{
		return badJson;
	}

	/**
	 * This value is applicable only if {@link #isFailed()} returns <code>true</code>.
	 * 
	 * @return
	 * <code>true</code> if the most recent search failed because the request timed out.
	 */
	public boolean isTimedOut()
	{
		return timedOut;
	}

	/**
	 * Asynchronously requests search results.
	 * 
	 * @param query
	 * The search query.
	 */
	public void startSearch(String query)
	{
		failed = false;
		badJson = false;
		timedOut = false;
		long start = TimeUtils.getElapsedMillis();
		MessageStore request = new HttpClient();
		// The callback keeps the request so it can detach itself after the one reply or failure.
		request.setListener(new ChannelSearchCallback(this, request, start, query));
		// A search gives up after 20 seconds. A failure whose details mention a timeout sets
		// timedOut.
		request.setTimeout(20000);
		Logger.logInfo("(SEARCH) Looking for channels [" + query + "]");
		request.getAsync(query, null, true, true, null);
	}

	/**
	 * Called with the result of a successful startSearch request.
	 * 
	 * @param channels
	 * Channels found.
	 */
	public abstract void onSearchResults(ChannelSearch search, String query, ItemList channels);
	
	/**
	 * Called when a search failed.
	 */
	public abstract void onSearchFinished(ChannelSearch search, String query);
}
