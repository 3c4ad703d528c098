package com.zenvovo.imda.sdk.utils.secure;

import app.mda.client.impl.MainThreadDispatcher;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

/**
 * Reference cleaning for the SecureString class.
 * Wipes the character arrays of SecureStrings whose references were enqueued.
 *
 */
public final class ReferenceCleaner {
	
	boolean scheduled;
	private ReferenceQueue queue = new ReferenceQueue();

	/**
	 * Wipes character arrays from SecureStrings
	 */
	final synchronized void drain() {
		while (true) {
			// poll does not block, so the loop ends as soon as the queue is empty.
			Reference ref = this.queue.poll();
			if (ref == null) {
				return;
			}

			try {
				// only CharArrayReference instances are wiped, anything else is skipped
				CharArrayReference cleaner = (CharArrayReference)ref;
				cleaner.wipe();
			}
			catch(ClassCastException exc) { }
		}
	}
	
	ReferenceCleaner() {
	}

	public static ReferenceCleaner getInstance() {
		return CleanerHolder.instance;
	}

	ReferenceQueue getQueue() {
		return queue;
	}

	/**
	 * Schedules a delayed drain of the reference queue
	 */
	public void schedule() {
		if (this.scheduled) {
			return;
		}
		// The drain runs on the main thread about one second after scheduling.
		MainThreadDispatcher.getInstance().postDelayed(new CleanupTask(this), 1000L);
	}
}
