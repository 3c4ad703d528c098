package com.seldezo.ui.camera.results;

import android.graphics.Bitmap;

import com.seldezo.ui.camera.image.CameraImage;

/**
 * A picked bitmap handed to the preview screen: not saved again and shown fitted.
 */
public final class BitmapCameraResult
{
    private final Bitmap bitmap;

    public BitmapCameraResult(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * The image as the preview screen reads it from the image passer.
     */
    public CameraImage toCameraImage()
    {
        return new CameraImage(bitmap, false, true);
    }
}
