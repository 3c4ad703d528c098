/*
 * Frame layout that, after the normal measurement, clamps its width and then its height to
 * configured minimum and maximum sizes, and can force a square. Each clamp that changes a
 * dimension triggers another measurement with that dimension fixed exactly, so children are
 * measured for the final size.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.beltator.shared.Styleable;

public class ConstrainedFrameLayout extends FrameLayout {
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;
	private boolean square;
	private int minWidth;
	private int minHeight;

	public ConstrainedFrameLayout(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}

	public ConstrainedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public ConstrainedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// -1 marks the measurement as not yet set; if it is still there after the base pass, no
		// constraint is applied.
		setMeasuredDimension(-1, -1);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if ((w == -1) || (h == -1))
			return;
		
		// With no constraint configured, the single base pass stands.
		if (square || (maxWidth != Integer.MAX_VALUE) || (maxHeight != Integer.MAX_VALUE) || (minWidth > 0) || (minHeight > 0)) {
			// When the minimum exceeds the maximum, the minimum wins.
			w = Math.max(Math.min(w, maxWidth), minWidth);
			if (w != getMeasuredWidth()) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}

			w = getMeasuredWidth();
			h = getMeasuredHeight();
			// The height pass reuses the width spec, which is exact if the width was clamped.
			h = Math.max(Math.min(h, maxHeight), minHeight);
			if (h != getMeasuredHeight())
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			
			w = getMeasuredWidth();
			h = getMeasuredHeight();
			// With a 300 maximum width and square set, a 400x250 measurement becomes 300x250, then
			// 250x250, assuming the height stays 250 after the width pass.
			if (square) {
				w = Math.min(w, h);
				h = w;
				if ((w != getMeasuredWidth()) || (h != getMeasuredHeight()))
					super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
		}
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		// Drawing is enabled even without attributes, so the layout's own drawing is not skipped.
		setWillNotDraw(false);
		if (attrs == null)
			return;
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ConstrainedFrameLayout, defStyleAttr, 0);
		square = a.getBoolean(4, false);
		minWidth = a.getDimensionPixelSize(3, 0);
		minHeight = a.getDimensionPixelSize(2, 0);
		maxWidth = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
		maxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
		a.recycle();
	}

	@Override
	public void setMinimumWidth(int value) {
		minWidth = value;
		// The field copy drives the clamp in onMeasure; the base call keeps the view's suggested
		// minimum in step.
		super.setMinimumWidth(value);
	}

	@Override
	public void setMinimumHeight(int value) {
		minHeight = value;
		super.setMinimumHeight(value);
	}

	public void setMaxWidth(int value) {
		// A new layout is requested only when the value actually changes.
		if (maxWidth != value) {
			maxWidth = value;
			requestLayout();
		}
	}

	public void setMaxHeight(int value) {
		if (maxHeight != value) {
			maxHeight = value;
			requestLayout();
		}
	}

}
