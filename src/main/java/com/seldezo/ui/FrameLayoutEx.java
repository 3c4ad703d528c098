/*
 * Extends FrameLayout to draw an optional border drawable across the top edge, to carry setEnabled
 * down to descendant views, and to report size changes to a weakly held listener.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beltator.shared.Styleables;

import java.lang.ref.WeakReference;

public class FrameLayoutEx extends FrameLayout
{
	private Drawable borderDrawable;
	private int borderHeight;
	private WeakReference<SizeChangeListener> sizeListener;

	public interface SizeChangeListener
	{
		void onSizeChanged(FrameLayoutEx view, int w, int h);
	}
	
	public FrameLayoutEx(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public FrameLayoutEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FrameLayoutEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * Reads the border drawable from index 0 and its height from index 1 of the styled attributes.
	 * Drawing is switched on only when both are set, because without setWillNotDraw(false) the
	 * draw override would not run.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		if (attrs == null)
		{
			return;
		}
		
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FrameLayoutEx, defStyle, 0);
		if (a != null)
		{
			this.borderDrawable = a.getDrawable(0);
			this.borderHeight = a.getDimensionPixelSize(1, 0);
			a.recycle();		
		}

		if ((this.borderDrawable != null) && (this.borderHeight > 0))
		{
			setWillNotDraw(false);
		}
    }
	
	/**
	 * Recurses through child groups. A nested FrameLayoutEx is enabled but not descended into,
	 * because its own setEnabled override already walks its children.
	 */
	private void setChildrenEnabled(View v, boolean enabled)
	{
		if (!(v instanceof ViewGroup))
		{
			return;
		}

		for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) 
		{
			View child = ((ViewGroup)v).getChildAt(i);
			child.setEnabled(enabled);
			if ((child instanceof FrameLayoutEx))
			{
				continue;
			}
			
			setChildrenEnabled(child, enabled);
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		if ((this.borderHeight > 0) && (this.borderDrawable != null))
		{
			// The strip spans the full width from the top, with borderHeight as its height, and is
			// drawn after the children so it lies over them.
			this.borderDrawable.setBounds(0, 0, getWidth(), this.borderHeight);
			this.borderDrawable.draw(canvas);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener == null)
		{
			return;
		}
		
		SizeChangeListener listener = sizeListener.get();
		if (listener != null)
		{
			listener.onSizeChanged(this, w, h);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		setChildrenEnabled(this, enabled);
	}
	
	/**
	 * Held weakly so this view does not keep the listener alive; passing null removes it.
	 */
	public void setSizeEvents(SizeChangeListener listener)
	{
		this.sizeListener = (listener == null) ? null : new WeakReference<SizeChangeListener>(listener);
	}
}
