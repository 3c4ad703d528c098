package com.seldezo.ui.camera.image;

import android.graphics.Bitmap;

/**
 * Caption bitmap and an offset.
 */
public final class CaptionImage
{
    /**
     * Creates an instance of {@see CaptionImage}
     * @param bitmap The bitmap.
     * @param offset An offset from the top.
     */
    public CaptionImage(Bitmap bitmap, int offset)
    {
        // The offset is in pixels of the source image. BitmapUtils.overlay rescales it to the
        // height of the combined image.
        this.bitmap = bitmap;
        this.offset = offset;
    }

    // Bitmap.
    private Bitmap bitmap;

    /**
     * Gets the bitmap.
     * @return The bitmap.
     */
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    // Offset.
    private int offset;

    /**
     * Gets the offset.
     * @return The offset.
     */
    public int getOffset()
    {
        return offset;
    }
}
