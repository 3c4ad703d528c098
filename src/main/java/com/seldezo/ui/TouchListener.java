package com.seldezo.ui;

/**
 * Told when a view (the map) has been laid out after being attached, which ends any touch
 * handling pending from before.
 */
public interface TouchListener {
    void onTouchCancel();

    /** A single or double tap at x, y on the view; true if it was handled. */
    boolean onTap(float x, float y, boolean doubleTap);

    /** A long press at x, y on the view. */
    void onLongPress(float x, float y);
}
