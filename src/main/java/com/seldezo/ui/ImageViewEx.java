/*
 * An AppCompat image view with the same opacity handling as the image button: the normal and
 * disabled values are clamped to 0–255 and applied only during onDraw. Any invalidation raised
 * during that temporary change is ignored. It also skips layout requests caused by swapping the
 * drawable when the layout params fix both width and height. In that case a new image cannot
 * change the view's measured size.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import shared.res.values.SettingsEnvironmentImpl;

/**
 * Оверрайд ImageView
 * - запрет на requestLayout, если изображение загружается и текущие размеры задаются в LayoutParams
 * - возможность задания прозрачности
 */
public class ImageViewEx extends AppCompatImageView {
	private int alpha = 255;
	/**
	 * Unlike the button, a disabled view defaults to fully opaque.
	 */
	private int disabledAlpha = 255;
	private boolean applyDisabledAlpha = true;
	private boolean settingDrawable;
	private boolean suppressInvalidate;
	
	public ImageViewEx(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		if (attrs == null)
			return;
		
        // Example: an attribute alpha of 300 is stored as 255 and -5 as 0. A missing entry gives
        // 255.
        TypedArray a = context.obtainStyledAttributes(
        	attrs,
            SettingsEnvironmentImpl.ImageViewEx,
        	defStyle,
            0);
        if (a != null) {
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
	}
	
	@Override
	public void requestLayout() {
		// While a drawable is being set, layout is requested only when params are absent or either
		// dimension is WRAP_CONTENT. A view sized 48×48 in its params just redraws.
		if (settingDrawable) {
			 ViewGroup.LayoutParams lp = getLayoutParams();
			 if ((lp == null) || ((lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) || (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)))
				 super.requestLayout();
		}
		else
			super.requestLayout();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int alpha = this.alpha;
		Drawable d = getDrawable();
		if (d != null) {
			if (!isEnabled() && this.applyDisabledAlpha)
				alpha = disabledAlpha;
			if (alpha != 255) {
				suppressInvalidate = true;			
				d.setAlpha(alpha);
				suppressInvalidate = false;
			}
		}
		super.onDraw(canvas);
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
		// The flag brackets the superclass call, so only layout requests raised by the drawable
		// swap are filtered.
		settingDrawable = true;
		super.setImageDrawable(drawable);
		settingDrawable = false;
	}
	
	public void setApplyDisabledAlpha(boolean value) {
		if (this.applyDisabledAlpha == value)
			return;
		this.applyDisabledAlpha = value;
		invalidate();
	}	
}
