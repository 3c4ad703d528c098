/*
 * Stand-in for the PhotoView library (zoomable ImageView, Apache 2.0) that the app carried as its
 * own copy under com.seldezo.ui.photoview; not served by Maven Central (JitPack only). Only the
 * members the app calls.
 */
package com.seldezo.ui.photoview;

import android.view.View;

/**
 * Told of a single tap on the image view, with the tap position in view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
