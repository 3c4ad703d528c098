/*
 * Shared queue that lets at most 10 cache loads run at once and holds further ones in arrival
 * order. enqueue starts a load at once while fewer than 10 are counted. finishOne, called once for
 * each load that ends, hands the freed slot to the oldest waiting loader.
 */
package app.history;

import app.contacts.ContactItem;

import java.util.ArrayList;

public class JobQueue {
	public static JobQueue getInstance() {
		// Double-checked locking on the volatile instance creates the queue only once.
		if (instance == null) {
			synchronized (JobQueue.class) {
				if (instance == null) {
					instance = new JobQueue();
				}
			}
		}
		return instance;
	}
	
	private volatile static JobQueue instance;
	
	protected final Object lock = new Object();
	protected int pending;
	protected final ArrayList waiting = new ArrayList();
	
	public void enqueue(RecordingInfo recording, String label, ContactItem contact, LoadListener listener) {
		CacheLoader loader;
		synchronized (lock) {
			loader = new CacheLoader(recording, label, contact, listener);
			if (pending < 10) {
				pending++;
			} else {
				waiting.add(loader);
				loader = null;
			}
		}
		// The load starts after the lock is released, so the lock is held only while counting.
		if (loader != null) {
			loader.load();
		}
	}
	
	public void finishOne() {
		CacheLoader loader = null;
		synchronized (lock) {
			pending--;
			if (waiting.size() > 0) {
				pending++;
				loader = (CacheLoader)waiting.remove(0);
			}
		}
		if (loader != null) {
			loader.load();
		}
	}
}
