package com.seldezo.ui;

/**
 * A profile screen that takes the picture chosen in the image picker: new bytes through
 * onImageCaptured, a delete request through resetProfileImage.
 */
public interface ProfileCaptureListener {
	void onImageCaptured(byte[] largeImageBytes, byte[] smallImageBytes);

	void resetProfileImage();
}
