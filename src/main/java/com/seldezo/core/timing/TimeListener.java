package com.seldezo.core.timing;

import com.seldezo.core.TimeListenerSupport;

/** Told when a timer fires (onTimer) and when its time is moved (onTimerUpdate). */
public interface TimeListener {
	/** The timer fired; time is the elapsed-realtime it fired at, in ms. */
	void onTimer(long time);

	/** The timer was moved to time; by default this counts as the timer firing then. */
	default void onTimerUpdate(long time) {
		TimeListenerSupport.onTimerUpdate(this, time);
	}
}
