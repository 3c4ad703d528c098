package com.seldezo.ui.camera.image;

import android.graphics.Bitmap;

/**
 * Holds a camera bitmap with two flags. ImagePasser reads save to decide whether the image goes to
 * the gallery and whether it is scaled down before sending.
 */
public final class CameraImage {

    /**
     * Creates an instance of {@see CameraImage}
     * @param bitmap The Bitmap.
     */
    public CameraImage(Bitmap bitmap) {
        // The single-argument form never allows gallery saving and always fits the image.
        this.bitmap = bitmap;
        save = false;
        fit = true;
    }

    /**
     * Creates an instance of {@see CameraImage}
     * @param bitmap The Bitmap.
     * @param save Whether the image may be saved to the gallery.
     * @param fit Whether the image should be fitted.
     */
    public CameraImage(Bitmap bitmap, boolean save, boolean fit) {
        this.bitmap = bitmap;
        this.save = save;
        this.fit = fit;
    }

    // Bitmap.
    private Bitmap bitmap;

    /**
     * Gets the Bitmap.
     * @return The Bitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    // Save.
    private boolean save;

    /**
     * Returns true, if the image may be saved to the gallery.
     * @return True if the image may be saved to the gallery.
     */
    public boolean getSave() {
        return save;
    }


    // Fit.
    private boolean fit;

    /**
     * Returns true, if the image should be fitted.
     * @return True if the image should be fitted.
     */
    public boolean getFit() {
        return fit;
    }
}
