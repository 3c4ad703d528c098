/*
 * Callback given a FrameLayoutEx and its new width and height.
 */
package com.seldezo.ui;

public interface SizeChangeListener {
    void onSizeChanged(FrameLayoutEx view, int w, int h);
}
