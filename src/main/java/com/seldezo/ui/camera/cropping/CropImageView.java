package com.seldezo.ui.camera.cropping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image with a crop window over it. The window can be dragged and resized by touch
 * (corners resize, the inside moves it) or by the move, zoom and scale buttons of the crop
 * screen; with a fixed aspect ratio (setLocked) it keeps its proportions. The crop window is kept
 * in image pixels, so getCroppedImage cuts exactly what is shown, limited to the min/max crop
 * result sizes.
 */
public class CropImageView extends View {
	private static final int DIM_COLOR = 0xAA000000;
	private static final int BORDER_COLOR = 0xFFFFFFFF;
	private static final int GUIDE_COLOR = 0x99FFFFFF;
	private static final float MAX_ZOOM = 8f;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float touchRadius;

	private Bitmap bitmap;
	/** Crop window in image pixels. */
	private final RectF crop = new RectF();
	/** Where the image is drawn, in view pixels. */
	private final RectF imageRect = new RectF();
	private float scale = 1f;
	private float zoom = 1f;

	private CropScaleType scaleType = CropScaleType.FIT_CENTER;
	private CropGuidelines guidelines = CropGuidelines.ON_TOUCH;
	private boolean locked;
	private int aspectX = 1;
	private int aspectY = 1;
	private int snapRadius;
	private int minResultWidth;
	private int minResultHeight;
	private int maxResultWidth = Integer.MAX_VALUE;
	private int maxResultHeight = Integer.MAX_VALUE;
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;

	private boolean touching;
	private int dragCorner = -1;
	private float lastX;
	private float lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchRadius = 24 * density;
		dimPaint.setColor(DIM_COLOR);
		borderPaint.setColor(BORDER_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
		guidePaint.setColor(GUIDE_COLOR);
		guidePaint.setStrokeWidth(density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		zoom = 1f;
		resetCropWindow();
		updateLayout();
		invalidate();
	}

	public boolean hasImage() {
		return bitmap != null;
	}

	/** Drops the image so its memory can be freed. */
	public void release() {
		bitmap = null;
		crop.setEmpty();
		invalidate();
	}

	public void setScaleType(CropScaleType scaleType) {
		this.scaleType = scaleType;
		updateLayout();
		invalidate();
	}

	public void setGuidelines(CropGuidelines guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	/** Edges dragged within this many pixels of the image border snap onto it. */
	public void setSnapRadius(int snapRadius) {
		this.snapRadius = snapRadius;
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		if (aspectX > 0 && aspectY > 0) {
			this.aspectX = aspectX;
			this.aspectY = aspectY;
		}
		resetCropWindow();
		invalidate();
	}

	/** Locked: the crop window keeps the aspect ratio set with setAspectRatio. */
	public void setLocked(boolean locked) {
		this.locked = locked;
		resetCropWindow();
		invalidate();
	}

	public void setMinCropResultSize(int width, int height) {
		minResultWidth = Math.max(0, width);
		minResultHeight = Math.max(0, height);
		clampCrop();
		invalidate();
	}

	public void setMaxCropResultSize(int width, int height) {
		maxResultWidth = width > 0 ? width : Integer.MAX_VALUE;
		maxResultHeight = height > 0 ? height : Integer.MAX_VALUE;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth > 0 ? maxWidth : Integer.MAX_VALUE;
		requestLayout();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
		requestLayout();
	}

	/** Turns the image by a multiple of 90 degrees clockwise; the crop window starts anew. */
	public void rotateImage(int degrees) {
		Bitmap b = bitmap;
		if (b == null || degrees % 360 == 0) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		resetCropWindow();
		updateLayout();
		invalidate();
	}

	/** Moves the crop window by the given view pixels, staying on the image. */
	public void moveCropWindow(float dx, float dy) {
		if (bitmap == null) {
			return;
		}
		crop.offset(dx / scale, dy / scale);
		clampCrop();
		updateLayout();
		invalidate();
	}

	/** Zooms the shown image by the factor (1 to 8 times the fitted size) around the crop window. */
	public void zoomImage(float factor) {
		if (bitmap == null || factor <= 0) {
			return;
		}
		zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		updateLayout();
		invalidate();
	}

	/** Grows (positive) or shrinks the crop window's height by view pixels, around its centre. */
	public void scaleCropHeight(float delta) {
		resizeCrop(locked ? delta * aspectX / aspectY : 0f, delta);
	}

	/** Grows (positive) or shrinks the crop window's width by view pixels, around its centre. */
	public void scaleCropWidth(int delta) {
		resizeCrop(delta, locked ? (float) delta * aspectY / aspectX : 0f);
	}

	/** The part of the image inside the crop window, scaled down to the max crop result size. */
	public Bitmap getCroppedImage() {
		Bitmap b = bitmap;
		if (b == null || crop.isEmpty()) {
			return null;
		}
		return cut(b, crop);
	}

	/**
	 * Crops the given image the way the cropper is set up: with its crop window when it shows this
	 * very image, otherwise with the largest centred window of its aspect ratio.
	 */
	public Bitmap cropImage(Bitmap source, CropImageView cropper) {
		if (source == null) {
			return null;
		}
		CropImageView c = cropper != null ? cropper : this;
		RectF r;
		if (c.bitmap != null && c.bitmap.getWidth() == source.getWidth() && c.bitmap.getHeight() == source.getHeight() && !c.crop.isEmpty()) {
			r = new RectF(c.crop);
		} else {
			r = c.initialWindow(source.getWidth(), source.getHeight());
		}
		return c.cut(source, r);
	}

	private Bitmap cut(Bitmap source, RectF r) {
		int left = Math.max(0, Math.round(r.left));
		int top = Math.max(0, Math.round(r.top));
		int width = Math.min(source.getWidth() - left, Math.round(r.width()));
		int height = Math.min(source.getHeight() - top, Math.round(r.height()));
		if (width <= 0 || height <= 0) {
			return null;
		}
		float s = Math.min(1f, Math.min((float) maxResultWidth / width, (float) maxResultHeight / height));
		if (s < 1f) {
			Matrix m = new Matrix();
			m.postScale(s, s);
			return Bitmap.createBitmap(source, left, top, width, height, m, true);
		}
		return Bitmap.createBitmap(source, left, top, width, height);
	}

	private RectF initialWindow(int imageWidth, int imageHeight) {
		float w = imageWidth;
		float h = imageHeight;
		if (locked) {
			if (w * aspectY > h * aspectX) {
				w = h * aspectX / aspectY;
			} else {
				h = w * aspectY / aspectX;
			}
		}
		float left = (imageWidth - w) / 2f;
		float top = (imageHeight - h) / 2f;
		return new RectF(left, top, left + w, top + h);
	}

	private void resetCropWindow() {
		Bitmap b = bitmap;
		if (b == null) {
			crop.setEmpty();
			return;
		}
		crop.set(initialWindow(b.getWidth(), b.getHeight()));
	}

	private void resizeCrop(float dxView, float dyView) {
		Bitmap b = bitmap;
		if (b == null) {
			return;
		}
		float dx = dxView / scale / 2f;
		float dy = dyView / scale / 2f;
		RectF r = new RectF(crop.left - dx, crop.top - dy, crop.right + dx, crop.bottom + dy);
		if (r.width() < Math.max(1, minResultWidth) || r.height() < Math.max(1, minResultHeight)
				|| r.width() > b.getWidth() || r.height() > b.getHeight()) {
			return;
		}
		crop.set(r);
		clampCrop();
		invalidate();
	}

	/** Keeps the window on the image and at least the min crop result size. */
	private void clampCrop() {
		Bitmap b = bitmap;
		if (b == null || crop.isEmpty()) {
			return;
		}
		float w = Math.min(b.getWidth(), Math.max(crop.width(), Math.min(minResultWidth, b.getWidth())));
		float h = Math.min(b.getHeight(), Math.max(crop.height(), Math.min(minResultHeight, b.getHeight())));
		float left = Math.max(0, Math.min(crop.left, b.getWidth() - w));
		float top = Math.max(0, Math.min(crop.top, b.getHeight() - h));
		crop.set(left, top, left + w, top + h);
	}

	private void updateLayout() {
		Bitmap b = bitmap;
		int vw = getWidth();
		int vh = getHeight();
		if (b == null || vw <= 0 || vh <= 0) {
			return;
		}
		// FIT_CENTER: the whole image fits; zooming enlarges it around the crop window's centre.
		float fit = Math.min((float) vw / b.getWidth(), (float) vh / b.getHeight());
		scale = fit * zoom;
		float dw = b.getWidth() * scale;
		float dh = b.getHeight() * scale;
		float left = (vw - dw) / 2f;
		float top = (vh - dh) / 2f;
		if (zoom > 1f && !crop.isEmpty()) {
			left = vw / 2f - crop.centerX() * scale;
			top = vh / 2f - crop.centerY() * scale;
			left = dw > vw ? Math.min(0, Math.max(vw - dw, left)) : (vw - dw) / 2f;
			top = dh > vh ? Math.min(0, Math.max(vh - dh, top)) : (vh - dh) / 2f;
		}
		imageRect.set(left, top, left + dw, top + dh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = Math.min(getMeasuredWidth(), maxWidth);
		int h = Math.min(getMeasuredHeight(), maxHeight);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
	}

	private RectF cropInView() {
		return new RectF(imageRect.left + crop.left * scale, imageRect.top + crop.top * scale,
				imageRect.left + crop.right * scale, imageRect.top + crop.bottom * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap b = bitmap;
		if (b == null) {
			return;
		}
		if (b.getConfig() != Bitmap.Config.ALPHA_8) {
			canvas.drawBitmap(b, null, imageRect, bitmapPaint);
		}
		if (crop.isEmpty()) {
			return;
		}
		RectF r = cropInView();
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, r.top, dimPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
		canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint);
		canvas.drawRect(0, r.bottom, w, h, dimPaint);
		canvas.drawRect(r, borderPaint);
		if (guidelines == CropGuidelines.ON_TOUCH && touching) {
			for (int i = 1; i < 3; i++) {
				float x = r.left + r.width() * i / 3f;
				float y = r.top + r.height() * i / 3f;
				canvas.drawLine(x, r.top, x, r.bottom, guidePaint);
				canvas.drawLine(r.left, y, r.right, y, guidePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || bitmap == null || crop.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				RectF r = cropInView();
				float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.left, r.bottom}, {r.right, r.bottom}};
				dragCorner = -1;
				for (int i = 0; i < 4; i++) {
					if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
						dragCorner = i;
						break;
					}
				}
				if (dragCorner < 0 && !r.contains(x, y)) {
					return false;
				}
				touching = true;
				lastX = x;
				lastY = y;
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				float dx = (x - lastX) / scale;
				float dy = (y - lastY) / scale;
				lastX = x;
				lastY = y;
				if (dragCorner < 0) {
					crop.offset(dx, dy);
				} else {
					dragCornerBy(dragCorner, dx, dy);
				}
				clampCrop();
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				dragCorner = -1;
				invalidate();
				return true;
		}
		return false;
	}

	private void dragCornerBy(int corner, float dx, float dy) {
		Bitmap b = bitmap;
		RectF r = new RectF(crop);
		boolean left = corner == 0 || corner == 2;
		boolean top = corner == 0 || corner == 1;
		if (left) r.left += dx; else r.right += dx;
		if (top) r.top += dy; else r.bottom += dy;
		// Edges close to the image border snap onto it.
		float snap = snapRadius / scale;
		if (r.left < snap) r.left = 0;
		if (r.top < snap) r.top = 0;
		if (b.getWidth() - r.right < snap) r.right = b.getWidth();
		if (b.getHeight() - r.bottom < snap) r.bottom = b.getHeight();
		if (locked) {
			// The height follows the width, growing or shrinking from the dragged corner.
			float h = r.width() * aspectY / aspectX;
			if (top) r.top = r.bottom - h; else r.bottom = r.top + h;
		}
		if (r.left < 0 || r.top < 0 || r.right > b.getWidth() || r.bottom > b.getHeight()
				|| r.width() < Math.max(1, minResultWidth) || r.height() < Math.max(1, minResultHeight)) {
			return;
		}
		crop.set(r);
	}
}
