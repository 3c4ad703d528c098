package com.seldezo.ui.viewpager;

/**
 * For internal use only
 */
interface AdapterChangeListener {

    /**
     * Receives the adapter being replaced and the one replacing it.
     */
    void onAdapterChanged(VerticalPagerAdapter oldAdapter, VerticalPagerAdapter newAdapter);

}
