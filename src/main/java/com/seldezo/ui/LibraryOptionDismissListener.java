package com.seldezo.ui;

/**
 * Runs when ImagePickActivity's source menu closes after its library option was chosen: the image
 * that comes back is not a camera image.
 */
class LibraryOptionDismissListener implements ImagePickActivity.DismissListener {
    private final ImagePickActivity activity;

    LibraryOptionDismissListener(ImagePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        ImagePickActivity.fromCamera = false;
    }
}
