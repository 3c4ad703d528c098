/*
 * Text view whose focus change errors are swallowed. It registers itself with ImageLoader.helper
 * when ImageLoader reports a newly set background or compound drawable as ready, before passing
 * the drawable to the superclass.
 */
package com.seldezo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewEx extends AppCompatTextView {
	public TextViewEx(Context context) {
		super(context);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		try {
			// Any Throwable from the superclass focus handling is discarded, so a focus change
			// never propagates an exception to the caller.
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
		catch (Throwable ignored) {
		}
	}

	@Override
    public void setBackgroundDrawable(Drawable background) {
        if (ImageLoader.isDrawableReady(background))
        	ImageLoader.helper.register(this);
        super.setBackgroundDrawable(background);
    }
	
	@Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // One ready drawable among the four is enough to register; registering happens before the
        // drawables are applied.
        if (ImageLoader.isDrawableReady(left) || ImageLoader.isDrawableReady(top) || ImageLoader.isDrawableReady(right) || ImageLoader.isDrawableReady(bottom))
        	ImageLoader.helper.register(this);
        super.setCompoundDrawables(left, top, right, bottom);
    }
}
