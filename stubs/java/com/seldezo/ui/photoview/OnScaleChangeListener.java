/*
 * Stand-in for the PhotoView library (zoomable ImageView, Apache 2.0) that the app carried as its
 * own copy under com.seldezo.ui.photoview; not served by Maven Central (JitPack only). Only the
 * members the app calls.
 */
package com.seldezo.ui.photoview;

/**
 * Told when the scale changes (by the factor applied, around the focus point), and when a gesture
 * that may have changed between zoomed and not zoomed has ended.
 */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);

    void onZoomStateChanged();
}
