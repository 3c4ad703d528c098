/*
 * Background task whose execute step passes its owner and its own canceller signal to
 * WearableWorker.process on the task's thread.
 */
package com.seldezo.platform.audio;

import app.collections.BackgroundTask;
import app.collections.WaitSignal;

class PlaybackRunnable extends BackgroundTask {
	final WearableWorker owner;
	WaitSignal lock = getCanceller();
	
	PlaybackRunnable(WearableWorker owner, String title) {
		super(title);
		this.owner = owner;
	}

	@Override
	protected void execute() {	
		WearableWorker.process(owner, lock);
	}
}
