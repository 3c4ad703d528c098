package com.seldezo.ui.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview of the QR scanner: the screen outside the framing rectangle is
 * dimmed and the rectangle gets a bright corner frame, so the user knows where to hold the code.
 */
public final class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x99000000;
	private static final int FRAME_COLOR = 0xFF43A047;

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] location = new int[2];
	private Rect framingRect;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(MASK_COLOR);
		framePaint.setColor(FRAME_COLOR);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Sets the framing rectangle (in screen coordinates, as the camera manager computes it). The
	 * camera resolution and preview size do not change what is drawn: the rectangle is already in
	 * screen pixels.
	 */
	public void setFrameMetrics(Rect framingRect, Point cameraResolution, Point previewSize) {
		this.framingRect = framingRect != null ? new Rect(framingRect) : null;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = framingRect;
		if (frame == null) {
			return;
		}
		// The framing rectangle is in screen coordinates; this view may not start at the screen's
		// top left corner.
		getLocationOnScreen(location);
		Rect r = new Rect(frame);
		r.offset(-location[0], -location[1]);
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(0, 0, width, r.top, maskPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, maskPaint);
		canvas.drawRect(r.right, r.top, width, r.bottom, maskPaint);
		canvas.drawRect(0, r.bottom, width, height, maskPaint);
		float corner = Math.min(r.width(), r.height()) / 6f;
		canvas.drawLine(r.left, r.top, r.left + corner, r.top, framePaint);
		canvas.drawLine(r.left, r.top, r.left, r.top + corner, framePaint);
		canvas.drawLine(r.right, r.top, r.right - corner, r.top, framePaint);
		canvas.drawLine(r.right, r.top, r.right, r.top + corner, framePaint);
		canvas.drawLine(r.left, r.bottom, r.left + corner, r.bottom, framePaint);
		canvas.drawLine(r.left, r.bottom, r.left, r.bottom - corner, framePaint);
		canvas.drawLine(r.right, r.bottom, r.right - corner, r.bottom, framePaint);
		canvas.drawLine(r.right, r.bottom, r.right, r.bottom - corner, framePaint);
	}
}
