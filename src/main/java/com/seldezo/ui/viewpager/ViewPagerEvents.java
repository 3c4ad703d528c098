package com.seldezo.ui.viewpager;

import android.view.MotionEvent;
import android.view.View;

/**
 * Event handler.
 */
public interface ViewPagerEvents {

    /**
     * Implement your touch events in this method. Return true if you don't
     * want this view pager to handle the touch.
     */
    boolean handleTouch(MotionEvent event);

    /**
     * Called from {@link ViewPagerVerticalEx#canScrollChildren} and {@link ViewPagerVerticalEx#canScroll}.
     * Return true to report the child view as scrollable.
     */
    boolean canScrollChild(ViewPagerVerticalEx parent, View child);

}
