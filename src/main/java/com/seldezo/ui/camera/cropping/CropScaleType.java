package com.seldezo.ui.camera.cropping;

/** How CropImageView fits the image into the view. */
public enum CropScaleType {
	/** The whole image is shown, as large as fits, centred. */
	FIT_CENTER
}
