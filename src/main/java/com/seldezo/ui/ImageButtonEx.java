/*
 * An AppCompat image button that draws its image at a configurable opacity, with a separate
 * opacity while disabled. Both values come from layout attributes or setters and are clamped to
 * 0–255. onDraw applies the opacity to the drawable only for the duration of the draw and then
 * restores it to opaque. The invalidate overrides ignore calls made during that temporary change.
 * Presses are only accepted when the button is focusable or clickable.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import shared.res.values.SettingsEnvironmentImpl;
import com.seldezo.client.core.AppLog;

/**
 * Image button with alpha
 */
public class ImageButtonEx extends AppCompatImageButton {
	private int alpha = 255;
	/**
	 * Kept at 128 only when no attributes are given. With attributes, a missing disabled-alpha
	 * entry defaults to 255.
	 */
	private int disabledAlpha = 128;
	private boolean applyDisabledAlpha = true;
	/**
	 * Set only around the drawable's setAlpha calls, so any invalidation those calls trigger on
	 * this view is ignored during drawing.
	 */
	private boolean suppressInvalidate;
	
	public ImageButtonEx(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public ImageButtonEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		try {
			if (attrs == null)
				return;
			
	        TypedArray a = context.obtainStyledAttributes(
	        	attrs,
	            SettingsEnvironmentImpl.ImageViewEx,
	        	defStyle,
	            0);
	        // index 1: alpha
	        int ia = a.getInteger(1, 255);
	        if (ia < 0)
	        	ia = 0;
	        else if (ia > 255)
	        	ia = 255;
	        alpha = ia;
	        // index 0: disabled alpha
	        ia = a.getInteger(0, 255);
	        if (ia < 0)
	        	ia = 0;
	        else if (ia > 255)
	        	ia = 255;
	        disabledAlpha = ia;
	        a.recycle();
		}
		catch (Throwable ex) {
			// Any failure is logged and swallowed. Fields already assigned before the failure keep
			// their new values.
			AppLog.logError("Can't init ImageButtonEx", "entry", "Can't init ImageButtonEx", ex);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int alpha = this.alpha;
		Drawable d = getDrawable();
		if (d != null) {
			// The disabled opacity replaces the normal one only when the view is disabled and
			// setApplyDisabledAlpha has not turned it off.
			if (!isEnabled() && this.applyDisabledAlpha)
				alpha = disabledAlpha;
			if (alpha != 255) {
				suppressInvalidate = true;			
				d.setAlpha(alpha);
				suppressInvalidate = false;
			}
		}
		super.onDraw(canvas);
		// The drawable is reset to opaque after each draw, so the opacity lives only in this view
		// and does not carry over to other users of the same drawable.
		if (d != null && alpha != 255) {
			suppressInvalidate = true;			
			d.setAlpha(255);
			suppressInvalidate = false;
		}
	}

	@Override
	public void invalidate() {
		if (!suppressInvalidate)
			super.invalidate();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (!suppressInvalidate)
			super.invalidate(l, t, r, b);
	}

	@Override
	public void invalidate(Rect dirty) {
		if (!suppressInvalidate)
			super.invalidate(dirty);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (ImageLoader.isDrawableReady(drawable))
			ImageLoader.helper.attach(this);
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void setImageAlpha(int alpha) {
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;
		
		// A redraw is requested only when the view is visible and the value that is in effect for
		// the current enabled-and-clickable state changes.
		boolean refresh = false;
		if (this.getVisibility() == View.VISIBLE) {
			boolean enabled = this.isEnabled() && this.isClickable();
			if (enabled && alpha != this.alpha) {
				refresh = true;
			}
			else if (!enabled && alpha != this.disabledAlpha) {
				refresh = true;			
			}
		}
		
		this.alpha = alpha;
		// Both the normal and disabled opacity take the new value.
		this.disabledAlpha = alpha;
		
		if (refresh)
			invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Refreshing the drawable state lets state-based images follow enabled and clickable
		// changes.
		refreshDrawableState();
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		refreshDrawableState();
	}
	
	public void setNormalImageAlpha(int alpha) {
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;

		boolean refresh = false;
		if (alpha != this.alpha) {
			boolean enabled = this.isEnabled() && this.isClickable();
			if (enabled && (this.getVisibility() == View.VISIBLE))
				refresh = true;
		}

		this.alpha = alpha;

		if (refresh)
			invalidate();
	}
	
	public void setApplyDisabledAlpha(boolean value) {
		if (this.applyDisabledAlpha == value)
			return;
		this.applyDisabledAlpha = value;
		invalidate();
	}	
	
	@Override
	public void setPressed(boolean pressed) {
		// A press is ignored unless the view is focusable or clickable. Releasing a press always
		// passes through.
		if (!pressed || isFocusable() || isClickable())
			super.setPressed(pressed);
	}
}
