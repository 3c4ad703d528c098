package com.seldezo.ui;

/**
 * Callback interface for gallery images. 
 */
public interface GalleryImageListener {
	
	/**
	 * Called when the image is clicked.
	 */
	void onImageClick(GalleryImageView view);

	/**
	 * Called when the image caption text changes.
	 */
	void onImageCaptionChanged(GalleryImageView view, String text);

	/**
	 * Called when the image is removed.
	 */
	void onImageRemoved(GalleryImageView view);
	
	/**
	 * Called when the image is loaded.
	 */
	void onImageLoaded(GalleryImageView view);
	
	/**
	 * Called when the image instance changes.
	 */
	void onImageChanged(GalleryImageView view);

}
