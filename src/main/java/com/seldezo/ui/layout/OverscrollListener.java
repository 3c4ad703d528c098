package com.seldezo.ui.layout;

import android.view.View;

/**
 * Told how far a view is drawn under the bars at its top and bottom, so a list can keep its
 * first and last rows clear of them.
 */
public interface OverscrollListener {
    void onOverscroll(View view, int top, int bottom);
}
