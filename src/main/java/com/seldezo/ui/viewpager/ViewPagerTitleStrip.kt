/*
 * Horizontal decor strip placed inside a ViewPager that holds one inner layout with one tab view
 * per adapter page, each built by tabCreateListener. On attach it finds its parent pager,
 * registers the shared PageListener and observes the adapter; PageListener then calls back into
 * updateAdapter, updateTabsState and updateTabIndicatorPosition. Tabs are rebuilt when the
 * adapter, its data or the create listener changes, and the checked tab follows the pager's
 * current item. Detach unregisters everything and empties the tabs.
 */
package com.seldezo.ui.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.lang.ref.WeakReference

/**
 * Radio group-like tab strip for a view pager.
 */
@ViewPager.DecorView
open class ViewPagerTitleStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    /**
     * Set only while attached with a ViewPager parent; while null, tab rebuilding and syncing do
     * nothing.
     */
    internal var pager: ViewPager? = null
    private val pageListener = PageListener(this)
    /**
     * Adapter currently observed, held weakly; on attach it is passed as the old adapter so its
     * observer is removed first.
     */
    private var watchingAdapter: WeakReference<PagerAdapter?>? = null
    /**
     * -1 marks the offset as unknown; PageListener.onChanged treats any negative value as 0.
     */
    internal var lastKnownPositionOffset = 0f
    private var tabCreateListener_: OnViewPagerTabCreateListener? = null
    /**
     * Gets/sets the listener that creates tab views. Setting it rebuilds the tabs.
     */
    var tabCreateListener: OnViewPagerTabCreateListener?
        get() {
            return tabCreateListener_
        }
        set(tabCreateListener) {
            tabCreateListener_ = tabCreateListener
            // Rebuilds at once; with no pager yet this only empties the inner layout.
            updateTabs()
        }
    private var checkedId = -1
    private var tabSizeChangedListener: OnViewPagerTabSizeChangedListener? = null

    /**
     * Runs after the fields above, since Kotlin runs initializers in declaration order, so
     * pageListener already exists.
     */
    init {
        init(context, attrs, defStyle)
    }

    /**
     * Synchronize tab with the pager
     */
    internal fun updateTabsState() {
        if (pager != null) {
            val scrollView = getChildAt(0) as ViewPagerTitleStripInnerLayout?
            if (scrollView != null) {
                for (i in 0 until scrollView.childCount) {
                    val view = scrollView.getChildAt(i)
                    if (view is Checkable) {
                        val checkable = view
                        val isChecked = checkable.isChecked
                        // Tab i stands for page i because updateTabs adds tabs in page order; with
                        // current item 2 only tab 2 ends up checked.
                        val shouldBeChecked = i == pager!!.getCurrentItem()
                        if (isChecked != shouldBeChecked) {
                            // Toggled only on a mismatch, so each tab flips at most once.
                            checkable.toggle()
                        }
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parent = getParent()
        // Only a direct ViewPager parent is picked up; otherwise pager stays null and no tabs are
        // built.
        if (parent is ViewPager) {
            val pager = parent
            val adapter = pager.adapter
            pager.addOnPageChangeListener(pageListener)
            pager.addOnAdapterChangeListener(pageListener)
            this.pager = pager
            // Null after a detach, since updateAdapter(adapter, null) clears it.
            val oldAdapter = if (watchingAdapter == null) null else watchingAdapter!!.get()
            updateAdapter(oldAdapter, adapter)
        }
        val v = getChildAt(0)
        val innerLayout: ViewPagerTitleStripInnerLayout?
        if (v is ViewPagerTitleStripInnerLayout) {
            innerLayout = v
        } else {
            innerLayout = null
        }
        if (innerLayout != null) {
            innerLayout.setTabSizeChangedListener(tabSizeChangedListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (pager != null) {
            // Drops the observer while pager is still set; the rebuilt tabs are cleared below.
            updateAdapter(pager!!.adapter, null)
            pager!!.removeOnPageChangeListener(pageListener)
            pager!!.removeOnAdapterChangeListener(pageListener)
            pager = null
        }
        val scrollView = getChildAt(0) as ViewPagerTitleStripInnerLayout?
        scrollView?.removeAllViews()
        // The setter calls updateTabs, which with pager now null just empties the layout again.
        tabCreateListener = null
        tabSizeChangedListener = null
    }

    /**
     * Blocks outside children so the inner layout stays child 0; init adds it through
     * super.addView.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // no-op
    }

    override fun setFocusable(focusable: Boolean) {
        super.setFocusable(focusable)
        val layout = getChildAt(0) as ViewPagerTitleStripInnerLayout?
        val N = layout?.childCount ?: 0
        for (i in 0 until N) {
            val v = layout!!.getChildAt(i)
            // Only Checkable tabs get the new focusable value.
            if (v != null && v is Checkable) {
                v.setFocusable(focusable)
            }
        }
    }

    private fun updateTabs() {
        val layout = getChildAt(0) as ViewPagerTitleStripInnerLayout?
        if (layout != null) {
            // Rebuilt from scratch: 3 pages with current item 1 gives tabs 0, 1 and 2 with only
            // tab 1 checked. No adapter gives count 0.
            layout.removeAllViews()
            if (pager != null && tabCreateListener_ != null) {
                val adapter = pager!!.adapter
                val count = if (adapter == null) 0 else adapter.count
                for (i in 0 until count) {
                    val view = tabCreateListener_!!.createTab(i)
                    if (view is Checkable) {
                        view.setChecked(i == pager!!.currentItem)
                    }
                    layout.addTab(view)
                    // Each listener keeps its tab's index and jumps the pager there.
                    view.setOnClickListener(TabClickListener(this, i))
                }
            }
        }
    }

    public fun getCheckedId(): Int {
        return checkedId
    }

    /**
     * Checks only Checkable direct children of the strip by view id, and records the id even if
     * none match.
     */
    public fun setCheckedId(id: Int) {
        var i = 0
        val n = childCount
        while (i < n) {
            val child = getChildAt(i)
            if (child is Checkable) {
                (child as Checkable).setChecked(child.id == id)
            }
            i++
        }
        checkedId = id
    }

    /**
     * Reads the max width attribute and adds the inner tab layout.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // No limit unless the maxWidth attribute is given.
        var maxWidth = Int.MAX_VALUE
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, ViewPagerTitleStrip.Companion.maxWidthAttrs, defStyle, 0)
            // Index 0 is the only entry of maxWidthAttrs.
            maxWidth = a.getDimensionPixelSize(0, Int.MAX_VALUE)
            a.recycle()
        }
        setOrientation(HORIZONTAL)
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
        val innerLayout = ViewPagerTitleStripInnerLayout(context)
        innerLayout.setMaxWidth(maxWidth)
        super.addView(innerLayout, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Updates pager data
     */
    internal fun updateAdapter(oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
        // Old adapter is unregistered before the new one registers, so passing the same adapter
        // twice leaves one registration.
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(pageListener)
            watchingAdapter = null
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(pageListener)
            watchingAdapter = WeakReference(newAdapter)
        }
        if (pager != null) {
            // A new adapter makes the last scroll offset meaningless.
            lastKnownPositionOffset = -1f
            updateTabs()
            requestLayout()
        }
    }

    /**
     * Empty hook for subclasses; PageListener passes force true after data changes and false while
     * scrolling.
     */
    internal open fun updateTabIndicatorPosition(position: Int, count: Int, positionOffset: Float, force: Boolean) {
    }

    companion object {
        private val maxWidthAttrs = intArrayOf(android.R.attr.maxWidth)
    }
}
