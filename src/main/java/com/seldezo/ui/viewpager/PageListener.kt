/*
 * Relays pager and adapter events to the strip it was built with. The strip registers one instance
 * as the pager's page-change and adapter-change listener and as the data-set observer of the
 * current adapter. Adapter swaps go to updateAdapter. Data changes rebuild the tabs and re-place
 * the indicator with force set. Scrolling moves the indicator, and page selection re-syncs the
 * checked tabs.
 */
package com.seldezo.ui.viewpager

import android.database.DataSetObserver
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Responds to any changes to the pager
 */
internal class PageListener : DataSetObserver, ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
    /**
     * Receives view pager strip reference
     */
    val titleStrip: ViewPagerTitleStrip

    constructor(titleStrip: ViewPagerTitleStrip) {
        this.titleStrip = titleStrip
    }

    override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
        titleStrip.updateAdapter(oldAdapter, newAdapter)
    }

    public override fun onChanged() {
        val currentItem = if (titleStrip.pager == null) 0 else titleStrip.pager!!.currentItem
        val adapterCount = if (titleStrip.pager == null || titleStrip.pager!!.adapter == null) 0 else titleStrip.pager!!.adapter!!.count
        // Read before updateAdapter below, which resets the offset to -1; a negative value means
        // unknown, so -1 becomes 0f.
        val offset = if (titleStrip.lastKnownPositionOffset >= 0) titleStrip.lastKnownPositionOffset else 0f
        // Items may have been added or removed, so the tabs are rebuilt for the same adapter.
        val adapter = titleStrip.pager?.adapter
        // Same adapter as old and new: it is unregistered and then registered again, keeping one
        // registration, and the tabs are rebuilt.
        titleStrip.updateAdapter(adapter, adapter)
        titleStrip.updateTabIndicatorPosition(currentItem, adapterCount, offset, true)
    }

    public override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val adapterCount = if (titleStrip.pager == null || titleStrip.pager!!.adapter == null) 0 else titleStrip.pager!!.adapter!!.count
        titleStrip.updateTabIndicatorPosition(position, adapterCount, positionOffset, false)
    }

    /**
     * The position is unused because updateTabsState reads the pager's current item itself.
     */
    public override fun onPageSelected(position: Int) {
        titleStrip.updateTabsState()
    }

    public override fun onPageScrollStateChanged(state: Int) {}
}
