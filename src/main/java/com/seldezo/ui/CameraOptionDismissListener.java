package com.seldezo.ui;

/**
 * Runs when ImagePickActivity's source menu closes after its camera option was chosen: the image
 * that comes back is a camera image.
 */
class CameraOptionDismissListener implements ImagePickActivity.DismissListener {
    private final ImagePickActivity activity;

    CameraOptionDismissListener(ImagePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        ImagePickActivity.fromCamera = true;
    }
}
