/*
 * Button whose compound drawables are drawn with one alpha when enabled and another when disabled.
 * Both values come from XML attributes and are clamped to 0–255. The alpha is applied only for the
 * duration of onDraw, and invalidations raised while it is being changed are swallowed.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.beltator.shared.Styleable;

public class ConstrainedButton extends AppCompatButton {
	private int enabledAlpha = 255;
	private int disabledAlpha = 255;
	private boolean drawing;

	public ConstrainedButton(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}

	public ConstrainedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public ConstrainedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	@Override
	public void invalidate() {
		// Set only around setAlpha in onDraw, so an invalidation a drawable requests for its alpha
		// change cannot schedule another draw and loop.
		if (drawing)
			return;
		super.invalidate();
	}

	@Override
	public void invalidate(Rect dirty) {
		if (drawing)
			return;
		super.invalidate(dirty);
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (drawing)
			return;
		super.invalidate(l, t, r, b);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		for (Drawable d : drawables) {
			if (d == null)
				continue;
			drawing = true;
			d.setAlpha(isEnabled() ? enabledAlpha : disabledAlpha);
			drawing = false;
		}
		super.onDraw(canvas);
		for (Drawable d : drawables) {
			if (d == null)
				continue;
			drawing = true;
			// Alpha is reset to full afterwards, leaving the drawables opaque between draws.
			d.setAlpha(255);
			drawing = false;
		}
	}
	
	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		if (attrs == null)
			return;
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ConstrainedButton, defStyleAttr, 0);
		// A value of 300 becomes 255 and -5 becomes 0; without attributes both stay 255, so
		// nothing is dimmed.
		enabledAlpha = a.getInteger(1, 255);
		if (enabledAlpha < 0)
			enabledAlpha = 0;
		else if (enabledAlpha > 255)
			enabledAlpha = 255;
		disabledAlpha = a.getInteger(0, 255);
		disabledAlpha = disabledAlpha < 0 ? 0 : disabledAlpha > 255 ? 255 : disabledAlpha;
		a.recycle();
	}

}
