package com.seldezo.ui.camera.cropping;

/** When CropImageView draws the rule-of-thirds lines inside the crop window. */
public enum CropGuidelines {
	/** Never. */
	OFF,
	/** Only while the crop window is being dragged or resized. */
	ON_TOUCH
}
