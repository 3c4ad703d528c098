/*
 * Draws a single white stroked circle at the last touch coordinates, with its radius taken from a
 * dimension resource.
 */
package com.seldezo.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seldezo.ui.ListUtils;

import net.beltator.R;

public class TouchIndicatorView
        extends View {
    /**
     * Both coordinates start at -1, so until they are set the circle is centred just outside the
     * top-left corner.
     */
    private int touchX = -1;
    private int touchY = -1;
    private int radius = 0;
    private Paint paint;
    
    public TouchIndicatorView(Context context) {
        super(context);
        setup();
    }
    
    public TouchIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    
    public TouchIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }
    
    private void setup() {
        radius = ListUtils.getDimensionPixelSize(R.dimen.touch_indicator_radius);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-1);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ListUtils.getDimension(R.dimen.touch_indicator_stroke_width));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is drawn on every pass, with no check for the unset -1 values.
        canvas.drawCircle(touchX, touchY, radius, paint);
    }
    
    /**
     * This method does not invalidate, so the new position appears only at the next redraw the
     * caller triggers.
     */
    public void setCoordinates(int x, int y) {
        touchX = x;
        touchY = y;
    }
}
