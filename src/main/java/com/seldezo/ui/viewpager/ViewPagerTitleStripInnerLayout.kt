package com.seldezo.ui.viewpager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * The row of tabs inside a ViewPagerTitleStrip: tabs share the width equally, the row is at most
 * maxWidth wide (centred in the strip), and the tab size listener hears whenever the tabs were
 * resized.
 */
class ViewPagerTitleStripInnerLayout(context: Context) : LinearLayout(context) {
    private var maxWidth = Int.MAX_VALUE
    private var tabSizeChangedListener: OnViewPagerTabSizeChangedListener? = null
    private var laidOutTabCount = -1

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    fun setMaxWidth(value: Int) {
        maxWidth = value
        requestLayout()
    }

    fun setTabSizeChangedListener(listener: OnViewPagerTabSizeChangedListener?) {
        tabSizeChangedListener = listener
    }

    /**
     * Adds a tab after the others; every tab gets the same share of the width.
     */
    fun addTab(view: View) {
        addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val spec = if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > maxWidth) {
            MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
        } else {
            widthMeasureSpec
        }
        super.onMeasure(spec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (childCount != laidOutTabCount) {
            laidOutTabCount = childCount
            tabSizeChangedListener?.onTabSizeChanged()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        tabSizeChangedListener?.onTabSizeChanged()
    }
}
