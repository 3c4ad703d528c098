/*
 * Draws the layout's children into an offscreen ARGB bitmap, then makes the border margin and the
 * parts outside rounded corners transparent before copying the bitmap onto the real canvas. An
 * optional shadow is drawn under it, and an optional small cut-out is made at the bottom centre.
 * The four settings are read once in the constructors, and draw uses them on every frame. The
 * full-size bitmap is kept between frames while the size stays the same and is released on detach;
 * the small mask bitmaps are made and recycled on each draw.
 */
package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.resources.Styleables;

import com.seldezo.client.core.Logger;

public class RoundedFrameLayout extends ConstrainedFrameLayout {
	private int cornerRadius;
	private int borderWidth;
	private boolean caretEnabled;
	private boolean shadowEnabled;
	/**
	 * Full-size offscreen copy of the content, reused across frames until the size changes or the
	 * view is detached.
	 */
	private Bitmap cachedBitmap;

	public RoundedFrameLayout(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}

	public RoundedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// A ViewGroup skips draw by default, so without this the overridden draw would never run.
		setWillNotDraw(false);
		setWillNotCacheDrawing(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// Without attributes all four settings stay zero or false, so draw falls back to plain
		// drawing.
		if (attrs == null)
			return;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.RoundedFrameLayout, defStyle, 0);
		// Values are read by index into the styleable array, and each defaults to 0 or false.
		cornerRadius = typedArray.getDimensionPixelSize(2, 0);
		borderWidth = typedArray.getDimensionPixelSize(0, 0);
		shadowEnabled = typedArray.getBoolean(3, false);
		caretEnabled = typedArray.getBoolean(1, false);
		typedArray.recycle();
	}

	// Children are never drawn from their drawing cache.
	@Override
	public boolean isAlwaysDrawnWithCacheEnabled() {
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The plain path is taken only when both borderWidth and cornerRadius are below 1; the
		// shadow and caret flags alone never trigger masking.
		if (!((shadowEnabled && (borderWidth >= 1)) || (caretEnabled && (borderWidth >= 1)) || (borderWidth >= 1) || (cornerRadius >= 1))) {
			super.draw(canvas);
			return;
		}
		// The mask circle is one pixel larger than the radius, e.g. cornerRadius 8 gives a 9-pixel
		// radius and an 18x18 corner mask.
		int maxRadius = cornerRadius + 1;
		if (cachedBitmap != null) {
			// A size change makes the old bitmap unusable, so it is freed and a new one is
			// allocated below.
			if ((width != cachedBitmap.getWidth()) || (height != cachedBitmap.getHeight())) {
				cachedBitmap.recycle();
				cachedBitmap = null;
			}
		}
		if (cachedBitmap == null || cachedBitmap.isRecycled())
			try {
				cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (Throwable ex) {
				Logger.logError("Failed to create temporary bitmap " + width + "x" + height, ex);
			}
		// If allocation failed, for example from lack of memory, the content is still drawn, just
		// without masking.
		if (cachedBitmap == null || cachedBitmap.isRecycled()) {
			super.draw(canvas);
			return;
		}
		Bitmap cornerBitmap = null;
		// Corners are rounded only if the view is wider and taller than twice (radius + border),
		// e.g. radius 9 and border 4 need more than 26 pixels.
		if ((maxRadius > 1) && (width > (maxRadius + borderWidth) * 2) && (height > (borderWidth + maxRadius) * 2)) {
			int bitmapSize = maxRadius * 2;
			try {
				cornerBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
			} catch (Throwable ex) {
				Logger.logError("Failed to create round corner bitmap " + bitmapSize + "x" + bitmapSize, ex);
			}
		}
		Bitmap caretBitmap = null;
		if (caretEnabled && (borderWidth > 0) && (width > (maxRadius + borderWidth) * 2) && (height > (maxRadius + borderWidth) * 2)) {
			try {
				caretBitmap = Bitmap.createBitmap(borderWidth * 2, borderWidth, Bitmap.Config.ARGB_8888);
			} catch (Throwable ex) {
				Logger.logError("Failed to create caret bitmap " + maxRadius * 2 + "x" + maxRadius * 2, ex);
			}
		}
		Paint p = new Paint(1);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The reused bitmap still holds the previous frame, so it is cleared before the content is
		// drawn again.
		cachedBitmap.eraseColor(0);
		Canvas c = new Canvas(cachedBitmap);
		// the following code has 3 stages:
		// 1. erase bitmap
		c.drawPaint(p);
		// 2. draw on bitmap
		try {
			super.draw(c); // render control
		} catch (Throwable ex) {
			Logger.logError("Failed to draw content into temporary bitmap " + width + "x" + height, ex);
			// On failure the canvas is detached and nothing is drawn for this frame.
			c.setBitmap(null);
			return;
		}
		// 3. cut corners, caret and border out of the bitmap
		int w;
		Paint pen = new Paint(1);
		pen.setColor(0xffffffff);
		Paint drawer = new Paint(1);
		drawer.setColor(0xffffffff);
		// With DST_IN, content survives where the mask is opaque and is cleared where the mask
		// is transparent.
		drawer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		if (cornerBitmap != null) {
			cornerBitmap.eraseColor(0);
			Canvas c2 = new Canvas(cornerBitmap);
			c2.drawPaint(p); // overwrite previous context
			// An opaque circle filling the mask; each quarter is applied to one corner inset by
			// borderWidth, clearing content outside the arc.
			c2.drawCircle(maxRadius, maxRadius, maxRadius, pen);
			c2.setBitmap(null);
			Rect src = new Rect(0, 0, maxRadius, maxRadius);
			RectF dst = new RectF(borderWidth, borderWidth, borderWidth + maxRadius, borderWidth + maxRadius);
			c.drawBitmap(cornerBitmap, src, dst, drawer);
			w = maxRadius * 2;
			src.set(maxRadius, 0, w, maxRadius);
			dst.set(width - maxRadius - borderWidth, borderWidth, width - borderWidth, borderWidth + maxRadius);
			c.drawBitmap(cornerBitmap, src, dst, drawer);
			src.set(0, maxRadius, maxRadius, w);
			dst.set(borderWidth, height - maxRadius - borderWidth, borderWidth + maxRadius, height - borderWidth);
			c.drawBitmap(cornerBitmap, src, dst, drawer);
			src.set(maxRadius, maxRadius, w, w);
			dst.set(width - maxRadius - borderWidth, height - maxRadius - borderWidth, width - borderWidth, height - borderWidth);
			c.drawBitmap(cornerBitmap, src, dst, drawer);
			cornerBitmap.recycle();
		}
		if (borderWidth > 0) {
			if (caretBitmap != null) {
				caretBitmap.eraseColor(0xffffffff);
				Canvas c2 = new Canvas(caretBitmap);
				// Clears a half-circle of radius borderWidth centred on the mask's bottom edge, so
				// with DST_IN only the two top corners outside it keep content.
				c2.drawCircle(borderWidth, borderWidth, borderWidth, p);
				c2.setBitmap(null);
				Rect src = new Rect(0, 0, borderWidth, borderWidth);
				RectF dst = new RectF(width / 2, height - borderWidth, width / 2 + borderWidth, height);
				c.drawBitmap(caretBitmap, src, dst, drawer);
				src.set(borderWidth, 0, borderWidth * 2, borderWidth);
				dst.set(width / 2 - borderWidth, height - borderWidth, width / 2, height);
				c.drawBitmap(caretBitmap, src, dst, drawer);
				caretBitmap.recycle();
				// The rest of the bottom border strip on either side of the caret is cleared.
				c.drawRect(0, height - borderWidth, width / 2 - borderWidth, height, p);
				c.drawRect(width / 2 + borderWidth, height - borderWidth, width, height, p);
			} else {
				c.drawRect(0, height - borderWidth, width, height, p);
			}
			// Top, left and right border strips become transparent, leaving room for the shadow.
			c.drawRect(0, 0, width, borderWidth, p);
			c.drawRect(0, borderWidth, borderWidth, height - borderWidth, p);
			c.drawRect(width - borderWidth, borderWidth, width, height - borderWidth, p);
		}
		c.setBitmap(null);
		if (shadowEnabled && (borderWidth > 0)) {
			Paint paint = new Paint(1);
			// Alpha rises by 32/borderWidth per ring, e.g. borderWidth 4 gives 8, 16, 24, 32; a
			// border wider than 32 gives alpha 0.
			int a1 = 32 / borderWidth;
			int a = a1;
			int offset = borderWidth * 2 / 3;
			for (int i = 0; i < borderWidth; i++) {
				paint.setColor(Color.argb(a, 0, 0, 0));
				a += a1;
				// The bottom edge is not inset by offset, so the shadow shows more below the
				// content than above it.
				RectF bound = new RectF(i + offset, i + offset, width - i - offset, height - i);
				// Drawn straight onto the real canvas before the bitmap, so the shadow lies under
				// the content and shows through the transparent border.
				canvas.drawRoundRect(bound, maxRadius + borderWidth - i - offset, maxRadius + borderWidth - i - offset, paint);
			}
		}
		canvas.drawBitmap(cachedBitmap, 0, 0, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the bitmap's memory; the next draw allocates a new one because the field is null.
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}
}
