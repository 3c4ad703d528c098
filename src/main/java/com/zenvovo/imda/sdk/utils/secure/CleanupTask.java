/*
 * Drains a ReferenceCleaner's queue, ignoring any exception, then clears its scheduled flag.
 */
package com.zenvovo.imda.sdk.utils.secure;

class CleanupTask implements Runnable {
	
	final ReferenceCleaner owner;
	
	CleanupTask(ReferenceCleaner cleaner) {
		owner = cleaner;
	}
	
	public void run() {
		try {
			owner.drain();
		}
		catch (Exception ignore) {
		}
		owner.scheduled = false;
	}

}
