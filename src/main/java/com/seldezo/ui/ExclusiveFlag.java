/*
 * Holds at most one "wifi" acquisition on PowerManagerImpl. acquire or release is called only when
 * the state really changes, so repeated calls never stack, and the PowerManagerImpl call runs
 * outside the lock.
 */
package com.seldezo.ui;

import com.seldezo.platform.PowerManagerImpl;

class ExclusiveFlag {
	// acquire()

	public void acquire() {
		boolean broadcast = false;
		synchronized (this) {
			if (!held) {
				broadcast = true;
				held = true;
			}
		}
		if (broadcast) {
			PowerManagerImpl.getInstance().acquire("wifi");
		}
	}

	// release()

	public void release() {
		boolean broadcast = false;
		synchronized (this) {
			if (held) {
				held = false;
				broadcast = true;
			}
		}
		if (broadcast) {
			PowerManagerImpl.getInstance().release("wifi");
		}
	}

	// isHeld()

	public synchronized boolean isHeld() {
		return held;
	}

	private boolean held;
}
