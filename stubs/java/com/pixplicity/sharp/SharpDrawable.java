/*
 * Stand-in (stubs/java) for SharpDrawable of the Sharp SVG library (not served; see Sharp): the
 * rendered picture, drawn scaled to the drawable's bounds.
 */
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;

public class SharpDrawable extends PictureDrawable {
    public SharpDrawable(Picture picture) {
        super(picture);
    }

    @Override
    public void draw(Canvas canvas) {
        Picture picture = getPicture();
        if (picture == null) {
            return;
        }
        Rect bounds = getBounds();
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, bounds.top);
        if (picture.getWidth() > 0 && picture.getHeight() > 0) {
            canvas.scale((float) bounds.width() / picture.getWidth(), (float) bounds.height() / picture.getHeight());
        }
        canvas.drawPicture(picture);
        canvas.restore();
    }
}
