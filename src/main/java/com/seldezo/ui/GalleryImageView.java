/*
 * Adds pinch and tap zoom to an image view through a PhotoViewAttacher, which exists only while
 * the view is attached to a window, active, and its large and loaded flags are set. Lifecycle
 * callbacks, size changes, setActive and setImageDrawable each rerun updateAttacher, which builds
 * the attacher once or releases it. Zoom changes are reported to the registered
 * GalleryImageListener.
 */
package com.seldezo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.seldezo.ui.photoview.OnScaleChangeListener;
import com.seldezo.ui.photoview.OnViewTapListener;
import com.seldezo.ui.photoview.PhotoViewAttacher;

public class GalleryImageView extends HistoryImageView implements OnViewTapListener, OnScaleChangeListener 
{
	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GalleryImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GalleryImageView(Context context) 
	{
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	private PhotoViewAttacher attacher;

	private boolean attached;

	private void updateAttacher() 
	{
		// All four flags must hold; losing any one releases the attacher, and the null check below
		// stops repeat calls from building a second one.
		boolean attach = attached && active && (large && loaded);
		if (attach)
		{
			if (attacher == null)
			{
				setScaleType(ScaleType.FIT_CENTER);
				// Clears any leftover matrix so the new attacher starts from the plain fit-center
				// layout at scale 1, its minimum.
				setImageMatrix(null);
				attacher = new PhotoViewAttacher(this);
				attacher.setMinimumScale(1);
				attacher.setMaximumScale(9);
				attacher.setMediumScale(3);
				attacher.setScale(1);
				attacher.setOnScaleChangeListener(this);
				attacher.setOnViewTapListener(this);
			}
		}
		else
			releaseAttacher();
	}

	private void releaseAttacher() 
	{
		if (attacher == null)
			return;
		attacher.cleanup();
		attacher = null;
		setScaleType(ScaleType.FIT_CENTER);
		setImageMatrix(null);
		// Releasing while zoomed still reports the unzoom, so the listener sees a removal for
		// every change it was sent.
		if (zoomed)
		{
			zoomed = false;
			GalleryImageListener l = listener;
			if (l != null)
				l.onImageRemoved(this); // normally happens in onZoomStateChanged; this is a fail-safe
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) 
	{
		GalleryImageListener l = listener;
		if (l != null)
			l.onImageLoaded(this);
	}

	@Override
	public void onScaleChange(float scale, float x, float y) 
	{
		// Do nothing
	}
	
	@Override
	public void onZoomStateChanged() 
	{
		PhotoViewAttacher a = attacher;
		// No attacher counts as unzoomed; a call that leaves the view zoomed is passed on as a
		// click.
		boolean zoomed = (a != null) ? a.isZoomed() : false;
		if (this.zoomed != zoomed)
		{
			this.zoomed = zoomed;
			GalleryImageListener l = listener;
			if (l != null)
			{
				if (zoomed)
					l.onImageChanged(this);
				else
					l.onImageRemoved(this);
			}
		}
		else if (zoomed)
		{
			GalleryImageListener l = listener;
			if (l != null)
				l.onImageClick(this);
		}
	}

	private boolean zoomed;
	
	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		attached = true;
		updateAttacher();
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		attached = false;
		updateAttacher();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// Releasing first forces a new attacher for the new size.
		releaseAttacher();
		updateAttacher();
	}
	
	@Override
	protected void onKeyChanged(String key)
	{
		GalleryImageListener l = listener;
		if (l != null)
			l.onImageCaptionChanged(this, key);
	}
	
	@Override
	public void clearImage()
	{
		super.clearImage();
		active = false;
		// Events stop until setEvents is called again.
		listener = null;
	}

	private boolean active;

	public void setActive(boolean value) 
	{
		active = value;
		updateAttacher();
	}

	@Override
	public void setImageDrawable(Drawable value)
	{
		// Released before and rebuilt after, so one attacher never spans two drawables.
		releaseAttacher();
		super.setImageDrawable(value);
		updateAttacher();
	}

	private GalleryImageListener listener;

	public void setEvents(GalleryImageListener value) 
	{
		listener = value;
	}
}
