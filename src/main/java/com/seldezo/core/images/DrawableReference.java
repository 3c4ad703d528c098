package com.seldezo.core.images;

import android.graphics.drawable.Drawable;

/** A decoded image that may be gone (never decoded, or recycled): get returns null then. */
public interface DrawableReference {
	Drawable get();
}
