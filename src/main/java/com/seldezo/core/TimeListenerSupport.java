package com.seldezo.core;

import com.seldezo.core.timing.TimeListener;

/** The default behaviour of {@link TimeListener}, callable from implementations that override it. */
public final class TimeListenerSupport {
	private TimeListenerSupport() {
	}

	/** A moved timer is handled as a timer that fired at the new time. */
	public static void onTimerUpdate(TimeListener listener, long time) {
		if (listener != null) {
			listener.onTimer(time);
		}
	}
}
