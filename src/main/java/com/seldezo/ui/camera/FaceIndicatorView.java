/*
 * Draws a white stroked circle over each detected face scoring 50 or more. Face rectangles are
 * mapped through a matrix built in setVisibility from the mirror flag, display orientation and
 * preview size. They are then shifted by offsets that centre the preview on the display. Callers
 * must set mirror, orientation and both preview sizes before making the view visible, because the
 * matrix is rebuilt only at that transition.
 */
package com.seldezo.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.seldezo.ui.SeldezoBase;
import com.seldezo.ui.ListUtils;

import net.beltator.R;

public class FaceIndicatorView
        extends View {
    private Paint paint;
    private int displayOrientation;
    private boolean mirror;
    private Camera.Face[] faces;
    private Matrix matrix;
    private RectF rect;
    private int previewViewWidth;

    public FaceIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public FaceIndicatorView(Context context) {
        super(context);
        setup();
    }

    public FaceIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }
    
    /**
     * Each offset is half the gap between the display and the preview. For example, a display of
     * 1080 and a preview of 900 give 90.
     */
    private int previewViewHeight;
    private int offsetX;
    private int offsetY;

    private void setup() {
        rect = new RectF();
        matrix = new Matrix();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-1);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ListUtils.getDimension(R.dimen.touch_indicator_stroke_width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((faces == null) || (faces.length <= 0)) {
            return;
        }
        canvas.save();
        for (Camera.Face face : faces) {
            // Faces scoring below 50 are skipped. For the rest, the mapped rectangle's width
            // becomes the circle's diameter.
            if (face.score >= 50) {
                rect.set(face.rect);
                matrix.mapRect(rect);
                canvas.drawCircle(rect.centerX() + offsetX, rect.centerY() + offsetY, rect.width() / 2, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Only stores the angle. It affects the matrix at the next switch to visible.
     */
    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
        invalidate();
    }
    
    public void setFaces(Camera.Face[] faces) {
        this.faces = faces;
        invalidate();
    }
    
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
    
    public void setPreviewViewHeight(int height) {
        previewViewHeight = height;
        offsetY = ((SeldezoBase.getInstance().getDisplayMetrics().heightPixels - previewViewHeight) / 2);
    }
    
    public void setPreviewViewWidth(int width) {
        previewViewWidth = width;
        offsetX = ((SeldezoBase.getInstance().getDisplayMetrics().widthPixels - previewViewWidth) / 2);
    }

    @Override
    public void setVisibility(int visibility) {
        // The matrix is rebuilt only when changing to 0 from another value: mirror, rotate, then
        // scale and translate so -1000..1000 maps to 0..size. With width 1000, x = 500 becomes 250
        // + 500 = 750.
        if ((visibility == 0) && (visibility != getVisibility())) {
            matrix.setScale(mirror ? -1.0F : 1.0F, 1.0F);
            matrix.postRotate(displayOrientation);
            matrix.postScale(previewViewWidth / 2000.0F, previewViewHeight / 2000.0F);
            matrix.postTranslate(previewViewWidth / 2.0F, previewViewHeight / 2.0F);
        }
        super.setVisibility(visibility);
    }
}
