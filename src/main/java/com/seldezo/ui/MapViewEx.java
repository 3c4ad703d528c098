/*
 * A MapView that tells a TouchListener about its first layout after each attach, and lets a
 * gesture detector see touches before the map does. LocationActivity registers through setEvents
 * and uses the first-layout call (onTouchCancel) to finish setting up the map.
 */
package com.seldezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class MapViewEx extends MapView {
	/**
	 * Receives the first-layout call; null until setEvents is called.
	 */
	TouchListener events;
	/**
	 * False until the first layout after an attach and reset on detach, so each reattach reports
	 * once more.
	 */
	private boolean laidOut;
	private GestureDetector gestureDetector;

	// constructors

	public MapViewEx(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public MapViewEx(Context context) {
		super(context);
	}

	public MapViewEx(Context context, GoogleMapOptions options) {
		super(context, options);
	}

	public MapViewEx(Context context, AttributeSet attributeSet, int style) {
		super(context, attributeSet, style);
	}

	// public methods

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector is built on attach and is null before that, so early events go straight to
		// the map. When the detector consumes an event, its action is changed to ACTION_CANCEL and
		// it is not passed to the map; otherwise the map handles it as usual.
		GestureDetector detector = gestureDetector;
		if ((detector != null) && detector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			return true;
		}
		else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean isLaidOut() {
		return laidOut;
	}

	public void setEvents(TouchListener value) {
		events = value;
	}

	// protected methods

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new detector is made on each attach, wired to a MapGestureListener for this view.
		gestureDetector = new GestureDetector(getContext(), new MapGestureListener(this));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		laidOut = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!laidOut) {
			laidOut = true;
			TouchListener events = this.events;
			if (events != null) {
				events.onTouchCancel();
			}
		}
	}
}
