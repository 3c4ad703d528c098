/*
 * Rebuilds the pager's pages by calling populate, both when the adapter data changes and when it
 * is invalidated.
 */
package com.seldezo.ui.viewpager;

import android.database.DataSetObserver;

/**
 * For internal use only
 */
class PagerDataObserver extends DataSetObserver {

    PagerDataObserver(final ViewPagerVertical pager, PagerPlaceholder empty) {
        this.pager = pager;
    }

    final ViewPagerVertical pager;

    @Override
    public void onChanged() {
        pager.populate();
    }

    @Override
    public void onInvalidated() {
        pager.populate();
    }

}
