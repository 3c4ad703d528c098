/*
 * Hosts one SurfaceView for a camera preview and sizes and centers it so the preview keeps its
 * aspect ratio, letting the overflow extend past the edges. setPreviewSize stores the preview
 * dimensions and requests a new layout, and onMeasure and onLayout then derive the view and child
 * bounds from them.
 */
package com.seldezo.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.seldezo.client.core.ClientLog;

public class CameraSurfaceView extends ViewGroup {
	private SurfaceView surfaceView;
	private Point previewSize;
	private boolean layoutDone = false;

	public CameraSurfaceView(Context context) {
		super(context);
		surfaceView = new SurfaceView(context);
		addView(surfaceView);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		surfaceView = new SurfaceView(context);
		addView(surfaceView);
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Until a preview size has been used, every layout pass runs even with unchanged bounds;
		// after that, only changed bounds cause a relayout.
		if (changed || !layoutDone) {
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				int width = r - l;
				int height = b - t;

				// Without a preview size, the view's own height and width are taken, swapped, as
				// the preview dimensions; a zero-sized view then collapses the child to nothing.
				int previewWidth = height;
				int previewHeight = width;
				if (previewSize != null) {
					previewWidth = previewSize.x;
					previewHeight = previewSize.y;
					layoutDone = true;
				}

				// Center the child SurfaceView within the parent.
				if (previewWidth > 0 && previewHeight > 0) {
					// The ratios are compared by cross-multiplying. Example: a 480x800 view with a
					// 640x480 preview gives 307200 < 384000, so the child is 800*480/640 = 600
					// wide and placed from -60 to 540.
					if (width * previewWidth < height * previewHeight) {
						int scaledChildWidth = height * previewHeight / previewWidth;
						child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
					}
					else {
						int scaledChildHeight = width * previewWidth / previewHeight;
						child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
					}
				}
				else
					child.layout(0, 0, 0, 0);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// With a preview size, the height is the width times the larger-over-smaller ratio, so it
		// is never below the width; width 720 with a 640x480 preview gives 960.
		if (previewSize != null) {
			int previewWidth = previewSize.x;
			int previewHeight = previewSize.y;
			if (previewWidth >= previewHeight)
				setMeasuredDimension(width, (int) (width * ((float) previewWidth / previewHeight)));
			else
				setMeasuredDimension(width, (int) (width * ((float) previewHeight / previewWidth)));
		}
		else
			setMeasuredDimension(width, height);
	}

	public void setPreviewSize(Point value) {
		if (value != null) {
			previewSize = value;
			ClientLog.info("requestLayout: " + value);
			requestLayout();
		}
	}

}
