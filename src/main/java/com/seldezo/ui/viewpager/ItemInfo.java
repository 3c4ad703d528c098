package com.seldezo.ui.viewpager;

/**
 * For internal use only
 */
class ItemInfo {
    /**
     * Mutable per-page record whose fields are read and written directly.
     */
    Object object;
    int position;
    boolean scrolling;
    float offset;
    float widthFactor;
}
