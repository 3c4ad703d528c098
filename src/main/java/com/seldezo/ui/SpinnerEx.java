/*
 * Extends the support spinner with two hooks: a listener that can veto or observe selection
 * changes, and an optional "expanded button" that takes touches. While a button is set,
 * onTouchEvent tracks a gesture that started over that button's horizontal span and forwards it to
 * the button. The event is recentred on the button, or moved outside it once the finger leaves the
 * span plus touch slop. Detaching from the window drops the listener, the button and the gesture
 * state, so a listener or button must be set again after reattaching.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerEx extends AppCompatSpinner {
	/**
	 * Null-tolerant wrapper, so callers can pass a view lookup result directly.
	 */
	public static void setEventsSafe(SpinnerEx spinner, SpinnerEventListener events) {
		if (spinner == null)
			return;
		spinner.setEvents(events);
	}

	public SpinnerEx(Context context) {
		super(context);
	}

	public SpinnerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the listener and button references when the view leaves the window.
		events = null;
		expandedButton = null;
		touchActive = false;
		expandedLocation = null;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Only the raw screen x is tested, so the hit area is the button's full-height column.
		// Example: button at x 100, width 50, slop 8; a down at 120 starts a gesture, a move to
		// 155 stays inside (below 158), a move to 160 is outside.
		if (expandedButton != null) {
			int x = (int)event.getRawX();
			if (expandedLocation == null)
				expandedLocation = new int[2];
			expandedButton.getLocationOnScreen(expandedLocation);
			boolean touch = false;
			boolean inside = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A gesture only belongs to the button if it starts inside the exact span,
					// with no slop.
					if ((x >= this.expandedLocation[0]) && (x < this.expandedLocation[0] + this.expandedButton.getWidth())) {
						touch = true;
						touchActive = true;
						break;
					}
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					touch = touchActive;
					if (touchActive)
						inside = (x >= this.expandedLocation[0] - touchSlop) && (x < this.expandedLocation[0] + this.expandedButton.getWidth() + touchSlop);
					if (event.getAction() == MotionEvent.ACTION_UP)
						touchActive = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					touch = touchActive;
					touchActive = false;
					break;
			}
			if (touch) {
				View button = expandedButton;
				if (inside)
					event.setLocation(button.getWidth() / 2, button.getHeight() / 2);
				else
					event.setLocation(-touchSlop * 2, -touchSlop * 2);
				if (button.dispatchTouchEvent(event))
					return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setEvents(SpinnerEventListener value) {
		events = value;
	}

	public void setExpandedButton(View value) {
		if (value != null) {
			ViewConfiguration vc = ViewConfiguration.get(value.getContext());
			// Slop is read from the button's context each time a non-null button is set; clearing
			// the button keeps the old value.
			touchSlop = vc.getScaledTouchSlop();
		}
		expandedButton = value;
	}

	@Override
	public void setSelection(int position) {
		SpinnerEventListener events = this.events;
		// A true result from onBeforeSelect vetoes the change: neither the superclass nor onSelect
		// is reached.
		if ((events != null) && events.onBeforeSelect(this, position))
			return;
		super.setSelection(position);
		if (events != null)
			events.onSelect(this, position);
	}

	/**
	 * Same as setSelection but skips the onBeforeSelect veto; onSelect still fires.
	 */
	public void setSelectionEx(int position) {
		super.setSelection(position);
		SpinnerEventListener events = this.events;
		if (events != null)
			events.onSelect(this, position);
	}

	private int[] expandedLocation;
	private View expandedButton;
	private int touchSlop;
	private boolean touchActive;
	private SpinnerEventListener events;
}
