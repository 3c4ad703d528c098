package com.seldezo.ui.camera.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Utility functions for Bitmap handling.
 */
public class BitmapUtils
{
    /**
     * Overlays bitmap with overlay.
     * @param bitmap A bitmap.
     * @param overlay An overlay.
     * @param offset An offset from the top edge.
     * @param alpha Overlay alpha.
     * @return A bitmap with specified overlay.
     */
    public static Bitmap overlay(Bitmap bitmap, Bitmap overlay, int offset, int alpha)
    {
        // Values.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final int maxSide = 1280;
        // Scaling happens only when both sides are under 1280. Such images are enlarged so the
        // longer side becomes 1280; larger images are copied at their own size.
        boolean scale = width < maxSide && height < maxSide;

        // Create bitmap.
        Bitmap bmp;
        Canvas canvas;
        if (scale)
        {
            // Scale and calculate new size.
            float scaleValue = maxSide / (float)(Math.max(width, height));
            // Example: 640x480 gives a factor of 2.0 and a 1280x960 result, and a caption offset
            // of 100 then becomes 200. Adding 0.5 before truncation rounds to the nearest pixel.
            width = (int)(0.5F + width * scaleValue);
            height = (int)(0.5F + height * scaleValue);

            // Create result bitmap.
            bmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (bmp == null)
                return null;

            // Canvas for resulting bitmap.
            canvas = new Canvas(bmp);
        }
        else
        {
            // Create resulting bitmap.
            bmp = Bitmap.createBitmap(width, height, bitmap.getConfig());
            if (bmp == null)
                return null;

            // Draw source bitmap on it.
            canvas = new Canvas(bmp);
            canvas.drawBitmap(bitmap, new Matrix(), null);
        }

        // Adjust offset.
        offset = (offset * height) / bitmap.getHeight();

        // Paint on top.
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);

        // Values.
        int overlayWidth = overlay.getWidth();
        int overlayHeight = overlay.getHeight();
        Bitmap overlayBitmap = overlay;

        // Fit overlay bitmap to width.
        if (overlayWidth > width)
        {
            // Create matrix.
            Matrix matrix = new Matrix();
            // A wider overlay is shrunk to the result width. CENTER keeps its aspect ratio, so its
            // height shrinks by the same factor.
            matrix.setRectToRect(new RectF(0, 0, overlayWidth, overlayHeight), new RectF(0, 0, width, overlayHeight), Matrix.ScaleToFit.CENTER);
            overlayBitmap = Bitmap.createBitmap(overlay, 0, 0, overlayWidth, overlayHeight, matrix, true);
        }
        else if (width > overlayWidth)
        {
            // Resize bitmap.
            int resWidth = width;
            // A narrower overlay is enlarged to the result width with its aspect ratio kept. For
            // example, a 640x100 overlay on a 1280-wide image becomes 1280x200.
            int resHeight = Math.round(resWidth / ((float)overlayWidth / overlayHeight));
            overlayBitmap = Bitmap.createScaledBitmap(overlay, resWidth, resHeight, true);
        }

        // Draw.
        if (overlayBitmap != null)
        {
            // Paint overlay.
            canvas.drawBitmap(overlayBitmap, 0, offset, paint);

            // Clear resized bitmap.
            if (overlayBitmap != overlay)
                overlayBitmap.recycle();
        }

        // Clear canvas binding.
        canvas.setBitmap(null);

        // Result.
        return bmp;
    }

    /**
     * Gets the Config or default value if Config is null or bitmap is null.
     * @param bitmap A bitmap.
     * @return Bitmap config or default value.
     */
    public static Bitmap.Config getConfigOrDefault(Bitmap bitmap)
    {
        // ARGB_8888 is returned both for a null bitmap and for a bitmap whose config is null.
        Bitmap.Config c = Bitmap.Config.ARGB_8888;
        if (bitmap == null)
            return c;
        Bitmap.Config config = bitmap.getConfig();
        return config != null ? config : c;
    }

    /**
     * Clamps value to upper and lower bound.
     * @param val Value.
     * @param min Lower bound.
     * @param max Upper bound.
     * @return Value inside bounds.
     */
    public static int clamp(int val, int min, int max)
    {
        // Both bounds are inclusive, and the upper bound is tested first.
        if (val > max)
            return max;
        if (val < min)
            return min;
        return val;
    }
}
