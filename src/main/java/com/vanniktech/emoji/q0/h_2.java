package com.vanniktech.emoji.q0;

import android.os.SystemClock;

/**
 * Repeat step for the touch listener. It reschedules itself before each click so the repeats
 * continue.
 */
class h_2 implements Runnable {
	final i f;

	h_2(i listener) {
		f = listener;
	}

	@Override
	public void run() {
		// A null view means the press has ended, so the chain stops here.
		if (f.j != null) {
			// Drops any queued repeat for this view so only one stays pending.
			f.h.removeCallbacksAndMessages(f.j);
			// Posting before the click keeps the interval measured from the start of this step.
			f.h.postAtTime(this, f.j, SystemClock.uptimeMillis() + f.f);
			f.g.onClick(f.j);
		}
	}
}
