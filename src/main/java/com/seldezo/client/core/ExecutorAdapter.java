/*
 * Implements Dispatcher by handing every runnable to the session's runOnSession, either at once or
 * after a delay on the platform timer.
 */
package com.seldezo.client.core;

import com.seldezo.platform.PowerManagerImpl;

class ExecutorAdapter implements Dispatcher {
	ExecutorAdapter(ClientSession owner) {
		this.owner = owner;
	}

	final ClientSession owner;

	@Override
	public void schedule(final Runnable runnable, final int delay) {
		// A zero or negative delay skips the timer. Unlike post, schedule does not filter out null
		// runnables.
		if (delay <= 0) {
			owner.runOnSession(runnable);
			return;
		}
		PowerManagerImpl.getInstance().getTimer().schedule(new Runnable() {
			@Override
			public void run() {
				owner.runOnSession(runnable);
			}}, delay);
	}

	@Override
	public void post(final Runnable runnable) {
		if (runnable == null) {
			return;
		}

		owner.runOnSession(runnable);
	}	
}
