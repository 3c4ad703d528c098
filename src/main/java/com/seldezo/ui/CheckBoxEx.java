/*
 * Check box that lets one click listener take over clicks and reports each setVisibility call to
 * one visibility listener.
 */
package com.seldezo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CheckBoxEx extends AppCompatCheckBox {
	private ClickListener clickListener;
	private VisibilityListener visibilityListener;
	
	public CheckBoxEx(Context context) {
		super(context);
	}

	public CheckBoxEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean performClick() {
		// When the listener returns true, the click is consumed and the normal toggle and click
		// handling are skipped.
		if (clickListener != null) {
			if (clickListener.onCheckBoxClick(this))
				return true;
		}
		return super.performClick();
	}

	@Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the click listener is dropped on detach; the visibility listener stays until
		// replaced.
		clickListener = null;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Fires after the base class has applied the value, even when the visibility did not
		// change.
		if (visibilityListener != null)
			visibilityListener.onVisibilityChanged(this, visibility);
	}

	public void setEvents(ClickListener value) {
		clickListener = value;
	}

	public void setVisibilityEvents(VisibilityListener value) {
		visibilityListener = value;
	}

	public interface ClickListener {
		public boolean onCheckBoxClick(CheckBoxEx view);
	}

	public interface VisibilityListener {
		public void onVisibilityChanged(CheckBoxEx view, int visibility);
	}

}
