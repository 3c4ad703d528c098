package com.seldezo.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of the settings screens, an AppCompat switch that, like TextViewEx, keeps a
 * failing focus change from crashing the screen.
 */
public class SwitchEx extends SwitchCompat {
	public SwitchEx(Context context) {
		super(context);
	}

	public SwitchEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		try {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
		catch (Throwable ignored) {
		}
	}
}
