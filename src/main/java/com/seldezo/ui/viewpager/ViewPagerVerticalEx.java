package com.seldezo.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical pager that lets an optional ViewPagerEvents handler intercept touches and scroll
 * checks.
 */
public class ViewPagerVerticalEx extends ViewPagerVertical {
    //region Constructors

    public ViewPagerVerticalEx(Context context) {
        super(context);
    }
    public ViewPagerVerticalEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion Constructors

    //region Events

    public void setEvents(ViewPagerEvents value) {
        events = value;
    }

    private ViewPagerEvents events;

    //endregion Events

    /**
     * Lets the events handler report the child view as scrollable before the default check runs.
     */
    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // Read once into a local so the null check and the call see the same handler.
        ViewPagerEvents ev = events;
        if (ev != null && ev.canScrollChild(this, view)) {
            return true;
        }
        return super.canScroll(view, checkV, dx, x, y);
    }

    /**
     * Lets the events handler report the child view as scrollable before the default check runs.
     */
    @Override
    protected boolean canScrollChildren(View v, boolean checkV, int dx, int x, int y) {
        ViewPagerEvents ev = events;
        if (ev != null && ev.canScrollChild(this, v)) {
            return true;
        }
        return super.canScrollChildren(v, checkV, dx, x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The handler goes first; returning true consumes the event and the pager never sees it.
        ViewPagerEvents ev = events;
        if (ev != null && ev.handleTouch(event)) {
            return true;
        }
        // An IllegalArgumentException from the pager's own dispatch is swallowed and reported as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Queries the page width of every page within the offscreen limit around the current item.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        VerticalPagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int offscreenPageLimit = getOffscreenPageLimit();
        int currentItem = getCurrentItem();
        int countItem = adapter.getCount();
        // Range is clamped to the adapter, e.g. current 3, limit 1, 10 pages queries 2..4; current
        // 9 queries 8..9.
        int startPos = (currentItem - offscreenPageLimit) < 0 ? 0 : (currentItem - offscreenPageLimit);
        int endPos = (currentItem + offscreenPageLimit) >= countItem ? countItem : (currentItem + offscreenPageLimit + 1);
        for (int i = startPos; i < endPos; i++) {
            adapter.getPageWidth(i);
        }
    }

}
