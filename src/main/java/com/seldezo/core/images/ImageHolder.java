package com.seldezo.core.images;

/** Something showing an image (a profile picture, a chart): its decoded drawable, or null. */
public interface ImageHolder {
	DrawableReference getDrawableReference();
}
