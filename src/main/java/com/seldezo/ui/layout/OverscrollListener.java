package com.seldezo.ui.layout;

import android.view.View;

/**
 * Told how far a view is drawn under the bars at its top and bottom, so a list can keep its
 * first and last rows clear of them.
 */
public interface OverscrollListener extends com.seldezo.ui.viewevents.ViewSizeListener {
    void onOverscroll(View view, int top, int bottom);

    /**
     * The size events of a panel over the list's bottom (LinearLayoutEx.setSizeEvents): the panel
     * covers its height at the bottom and nothing at the top.
     */
    @Override
    default void onSizeChanged(View view, int width, int height) {
        onOverscroll(view, 0, height);
    }
}
