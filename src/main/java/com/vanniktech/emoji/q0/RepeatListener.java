package com.vanniktech.emoji.q0;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A class, that can be used as a TouchListener on any view (e.g. a Button).
 * It cyclically runs a clickListener, emulating keyboard-like behaviour. First
 * click is fired immediately, next one after the initialDelay, and subsequent
 * ones after the repeatInterval.
 */
public final class RepeatListener implements View.OnTouchListener {
	/**
	 * Repeat task, posted first after the initial delay and then after each repeat interval.
	 */
	private final Runnable handlerRunnable = new RepeatTask(this);
	private final long initialInterval;
	final long normalInterval;
	final Handler handler = new Handler();
	final View.OnClickListener clickListener;
	/**
	 * View currently held down, or null when no press is active.
	 */
	View downView;

	/**
	 * @param  initialDelay The interval after first click event.
	 * @param  repeatInterval The interval after second and subsequent click events.
	 * @param  clickListener The OnClickListener to be notified on each repeat.
	 */
	public RepeatListener(long initialDelay, long repeatInterval, View.OnClickListener clickListener) {
		// Zero intervals are accepted; only null and negative values are rejected.
		if (clickListener == null) {
			throw new IllegalArgumentException("null runnable");
		}
		if (initialDelay < 0 || repeatInterval < 0) {
			throw new IllegalArgumentException("negative interval");
		}

		this.initialInterval = initialDelay;
		this.normalInterval = repeatInterval;
		this.clickListener = clickListener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			// The first click fires at once. The repeat task runs after the initial delay.
			case MotionEvent.ACTION_DOWN:
				// Clears any repeat left over from an earlier press.
				handler.removeCallbacks(handlerRunnable);
				handler.postAtTime(handlerRunnable, downView, SystemClock.uptimeMillis() + initialInterval);
				downView = view;
				downView.setPressed(true);
				clickListener.onClick(view);
				// Consuming DOWN keeps the following UP or CANCEL events coming to this listener.
				return true;

			case MotionEvent.ACTION_CANCEL:
			// Any end of the gesture stops the repeats and clears the pressed state.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				handler.removeCallbacksAndMessages(downView);
				downView.setPressed(false);
				downView = null;
				return true;
			default:
				break;
		}

		return false;
	}
}
