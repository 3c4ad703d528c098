package com.seldezo.ui.viewpager

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Click listener for the tabs.
 */
internal class TabClickListener : View.OnClickListener {
    /**
     * Strip that owns this tab.
     */
    private val titleStrip: ViewPagerTitleStrip

    /**
     * Index of this tab.
     */
    private val tabIndex: Int

    constructor(titleStrip: ViewPagerTitleStrip, tabIndex: Int) {
        this.titleStrip = titleStrip
        this.tabIndex = tabIndex
    }

    override fun onClick(v: View?) {
        // Once the strip is detached, clicks are ignored.
        if (titleStrip.pager == null) {
            return
        }
        // Smooth scroll. The check state follows through onPageSelected.
        titleStrip.pager!!.setCurrentItem(tabIndex, true)
    }
}
