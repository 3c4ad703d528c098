/*
 * Step that looks up a history item with findItem and passes it to a thread blocked in
 * awaitResult. Both prepare and cancel deliver the result through setResult, which marks the step
 * signaled and wakes the waiters; cancel delivers null.
 */
package app.history;

import app.collections.ItemList;
import app.collections.WaitSignal;

class ResultWaiter extends Step {
	/**
	 * The parameters are stored under other names: encrypted as urgent, limit as retries, and
	 * sequence as limit.
	 */
	public ResultWaiter(String key, boolean encrypted, int limit, int sequence, String body, String header, String contact, String channel, String message) {
		this.key = key;
		this.urgent = encrypted;
		this.retries = limit;
		this.limit = sequence;
		this.text = body;
		this.title = header;
		this.subtitle = contact;
		this.footer = channel;
		this.extra = message;
	}
	
	protected String key;
	protected boolean urgent;
	protected int retries;
	protected int limit;
	protected String text;
	protected String title;
	protected String subtitle;
	protected String footer;
	protected String extra;
	protected HistoryItem result;
	
	/**
	 * Returns null, so no follow-up action runs after the lookup.
	 */
	@Override
	public Runnable prepare(MessageHistory target, RingCacheFile cache, MediaCache media, ItemList pending, WaitSignal signal) {
		setResult(target.findItem(key, urgent, retries, limit, text, title, subtitle, footer, extra, signal));
		return null;
	}
	
	/**
	 * Runs under the object's monitor, which notifyAll requires, and signals before notifying so
	 * that a woken awaitResult sees isSignaled as true.
	 */
	protected synchronized void setResult(HistoryItem value) {
		result = value;
		setSignal();
		try {
			notifyAll();
		} catch (Throwable ignore) {
		}
	}
	
	@Override
	public void cancel() {
		setResult(null);
	}
	
	public synchronized HistoryItem awaitResult() {
		if (isSignaled()) {
			return result;
		}
		boolean interrupted = false;
		while (!isSignaled()) {
			try {
				// Waits in slices of at most 2,147,483,647 ms, about 24.8 days, until the result is
				// set. An interrupt is remembered and restored once the result is available.
				wait(Integer.MAX_VALUE);
			} catch (InterruptedException e) {
				interrupted = true;
			} catch (Throwable ignore) {
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return result;
	}
}
