/*
 * Runs the repeat for RepeatListener: while a view is held, each run drops callbacks tokened to
 * it, reposts itself after normalInterval, then clicks the view.
 */
package com.vanniktech.emoji.q0;

import android.os.SystemClock;

class RepeatTask implements Runnable {
	final RepeatListener listener;

	RepeatTask(RepeatListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener.downView != null) {
			listener.handler.removeCallbacksAndMessages(listener.downView);
			listener.handler.postAtTime(this, listener.downView, SystemClock.uptimeMillis() + listener.normalInterval);
			listener.clickListener.onClick(listener.downView);
		}
	}
}
