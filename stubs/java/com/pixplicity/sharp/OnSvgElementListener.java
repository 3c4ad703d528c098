/*
 * Stand-in (stubs/java) for the element listener of the Sharp SVG library (com.pixplicity.sharp),
 * which Maven Central does not serve; the code
 * implements it in com.seldezo.ui.ColorEffect. Only the members the code uses, with the element
 * passed as Object as the code sees it.
 */
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface OnSvgElementListener {
    /** Called before anything is drawn; bounds is the picture's area. */
    void onSvgStart(Canvas canvas, RectF bounds);

    /** Called after everything is drawn; bounds is the picture's area. */
    void onSvgEnd(Canvas canvas, RectF bounds);

    /**
     * Called for each shape before it is drawn with paint (which the listener may change); returns
     * the element to draw (the given one, a android.graphics.Path, to draw it unchanged).
     */
    Object onSvgElement(String id, Object element, RectF elementBounds, Canvas canvas, RectF canvasBounds, Paint paint);

    /** Called after a shape was drawn. */
    void onSvgElementDrawn(String id, Object element, Canvas canvas, Paint paint);
}
