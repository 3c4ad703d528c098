/*
 * A frame layout whose children are shown or hidden by index, either at once or with a slide
 * animation from one edge, and whose touch events can be handed to an outside listener before
 * normal dispatch. On both paths a hidden child becomes GONE in hide mode and INVISIBLE otherwise.
 */
package com.seldezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class SlidingFrameLayout extends FrameLayoutEx {
	private boolean hideMode;
	/**
	 * Animation length in milliseconds; setDuration clamps negative values to 0.
	 */
	private int duration = 100;
	private View.OnTouchListener touchListener;

	public enum SlideDirection {
		NONE,
		LEFT,
		TOP,
		RIGHT,
		BOTTOM
	}

	public SlidingFrameLayout(Context context) {
		this(context, null);
	}

	public SlidingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHideMode(boolean hide) {
		hideMode = hide;
	}

	public void setDuration(int value) {
		duration = (value < 0) ? 0 : value;
	}

	/**
	 * Indexes out of range are ignored; any running animation on the child is removed first, so
	 * the visibility change shows at once.
	 */
	public void setChildVisible(int child, boolean visible) {
		if ((child < 0) || (child >= getChildCount()))
			return;
		View v = getChildAt(child);
		if (v == null)
			return;
		v.clearAnimation();
		v.setAnimation(null);
		v.setVisibility(visible ? VISIBLE : (hideMode ? GONE : INVISIBLE));
	}

	/**
	 * Does nothing if the child is already in the requested state. Offsets are fractions of the
	 * child's own size: showing from LEFT moves X from -1 to 0, so a child 200 px wide starts 200
	 * px left of its place; hiding runs the same path in reverse.
	 */
	public void animateChild(int child, boolean visible, final SlideDirection direction, final Runnable animationEnd) {
		if ((child < 0) || (child >= getChildCount()))
			return;
		View v = getChildAt(child);
		if (v == null)
			return;
		if ((v.getVisibility() == VISIBLE) == visible)
			return;
		// NONE and any unmatched value leave the animation null, so the visibility changes at once
		// and animationEnd runs synchronously.
		Animation a = null;
		switch (direction) {
			case NONE:
				break;
			case LEFT:
				a = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, visible ? -1.0f : 0,
						TranslateAnimation.RELATIVE_TO_SELF, visible ? 0 : -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				break;
			case TOP:
				a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, visible ? -1.0f : 0,
						TranslateAnimation.RELATIVE_TO_SELF, visible ? 0 : -1.0f);
				break;
			case RIGHT:
				a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, visible ? 1.0f : 0,
						TranslateAnimation.RELATIVE_TO_SELF, visible ? 0 : 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				break;
			case BOTTOM:
				a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, visible ? 1.0f : 0,
						TranslateAnimation.RELATIVE_TO_SELF, visible ? 0 : 1.0f);
				break;
			default:
				break;
		}
		if (a != null) {
			a.setInterpolator(new DecelerateInterpolator());
			a.setDuration(duration);
			// Without fill-after, the child goes back to its layout position when the animation
			// ends, where its new visibility applies.
			a.setFillAfter(false);
			if (animationEnd != null)
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Posted rather than run directly, so the callback runs after the
						// animation's end callback has returned.
						post(animationEnd);
					}
				});
		}
		// The animation is attached before the visibility change; a parent still draws a child
		// that has an animation set, so a child being hidden stays visible while it slides out.
		v.setAnimation(a);
		v.setVisibility(visible ? VISIBLE : (hideMode ? GONE : INVISIBLE));
		if ((a == null) && (animationEnd != null))
			animationEnd.run();
	}

	public void setDispatchTouchEventListener(View.OnTouchListener value) {
		touchListener = value;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View.OnTouchListener l = touchListener;
		// The listener sees each event before the children do; returning true consumes the event.
		if (l != null && l.onTouch(this, ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleared on detach so the view no longer holds the listener.
		touchListener = null;
	}
}
