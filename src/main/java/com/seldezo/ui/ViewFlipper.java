/*
 * View flipper that shields attach, detach and child switching from framework exceptions. When
 * focus memory is on, it also remembers which child had focus on each page. setDisplayedChild
 * records the focused child of the page being left in a map keyed by page. requestFocus with no
 * source rectangle hands focus back to the remembered child of the shown page before falling back
 * to normal focus search. The map is cleared on detach, so remembered focus does not outlive the
 * window.
 */
package com.seldezo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class ViewFlipper extends android.widget.ViewFlipper {
	/**
	 * Null while focus memory is off; maps each page view to its last focused child.
	 */
	private HashMap<View, View> focusedChildren;

	public ViewFlipper(Context context) {
		super(context);
	}

	public ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFocusMemory(boolean value) {
		if (value) {
			if (focusedChildren == null)
				focusedChildren = new HashMap<View, View>();
		}
		else
			focusedChildren = null;
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			super.onAttachedToWindow();
		}
		catch (IllegalArgumentException ignored) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		}
		catch (IllegalArgumentException ignored) {
			// Flipping is stopped when the superclass detach throws.
			stopFlipping();
		}
		HashMap<View, View> focusedChildren = this.focusedChildren;
		if (focusedChildren != null)
			focusedChildren.clear();
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		HashMap<View, View> focusedChildren = this.focusedChildren;
		if (focusedChildren != null) {
			boolean requestedFocus = false;
			// Only a request without a source rectangle restores focus; directional moves with a
			// rectangle use normal focus search.
			if (previouslyFocusedRect == null) {
				View currentView = getChildAt(getDisplayedChild());
				if (currentView != null) {
					View focused = focusedChildren.get(currentView);
					if (focused != null)
						requestedFocus = focused.requestFocus();
				}
			}
			// Falls back to the superclass when the remembered child is missing or refuses focus.
			return requestedFocus || super.requestFocus(direction, previouslyFocusedRect);
		}
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	public void setDisplayedChild(int displayedChild) {
		HashMap<View, View> focusedChildren = this.focusedChildren;
		// Records only when the page actually changes; a page that is not a ViewGroup has no
		// focused child to keep.
		if ((focusedChildren != null) && (displayedChild != getDisplayedChild())) {
			View currentView = getChildAt(getDisplayedChild());
			if (currentView instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup)currentView;
				focusedChildren.put(currentView, parent.getFocusedChild());
			}
		}
		try {
			super.setDisplayedChild(displayedChild);
		}
		catch (Throwable ignored) {
		}
	}
}
