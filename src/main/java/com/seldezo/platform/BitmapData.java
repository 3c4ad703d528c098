package com.seldezo.platform;

import android.graphics.drawable.Drawable;

import com.seldezo.core.images.DrawableReference;

/**
 * An image downloaded in chunks (an HTTP response body), decoded at once: get returns null when
 * the bytes are not an image.
 */
public final class BitmapData implements DrawableReference {
	private final DrawableHolder holder;

	public BitmapData(byte[][] chunks) {
		holder = new DrawableHolder(chunks);
	}

	@Override
	public Drawable get() {
		return holder.getDrawable();
	}

	/** The decoded image as the picture cache keeps it. */
	public DrawableHolder getHolder() {
		return holder;
	}

	public void recycle() {
		holder.recycle();
	}
}
