/*
 * Lets the vertical gallery pager scroll a child only while the activity has a current page and
 * its image is focused, reading both values from the activity on each call. It never consumes a
 * touch.
 */
package com.seldezo.ui;

import android.view.MotionEvent;
import android.view.View;

import com.seldezo.ui.viewpager.ViewPagerEvents;
import com.seldezo.ui.viewpager.ViewPagerVerticalEx;

class GalleryPagerGate implements ViewPagerEvents {
    GalleryPagerGate(GalleryActivity activity) {
        this.activity = activity;
    }

    final GalleryActivity activity;

    @Override
    public boolean canScrollChild(ViewPagerVerticalEx sender, View child) {
        return (activity.currentPage != null) && activity.imageFocused;
    }

    @Override
    public boolean handleTouch(MotionEvent e) {
        return false;
    }
}
