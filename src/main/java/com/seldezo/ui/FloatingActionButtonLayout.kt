package com.seldezo.ui

import android.content.Context
import android.util.AttributeSet

class FloatingActionButtonLayout : LinearLayoutEx {
    /**
     * Property initializers run after the super constructor, resetting the saved values, so each
     * constructor body reads the real padding again.
     */
    constructor(context: Context) : super(context) {
        savePadding()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        savePadding()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        savePadding()
    }

    private var paddingApplied = true
    private var paddingSaved = false

    private var paddingLeftSaved = 0
    private var paddingRightSaved = 0
    private var paddingTopSaved = 0
    private var paddingBottomSaved = 0

    private fun savePadding() {
        paddingSaved = true
        paddingLeftSaved = paddingLeft
        paddingTopSaved = paddingTop
        paddingRightSaved = paddingRight
        paddingBottomSaved = paddingBottom
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted, so the padding changes outside the size-change callback.
        post {
            // With top 8 and bottom 8, a height of 40 keeps the padding and a height of 12 drops
            // it. Once dropped, any positive height restores the saved padding.
            val expectedHeight = if (paddingApplied) paddingBottomSaved.toInt() + paddingTopSaved.toInt() else 0
            val applyPadding = expectedHeight < h
            if (applyPadding && !paddingApplied) {
                paddingApplied = true
                super.setPadding(paddingLeftSaved, paddingTopSaved, paddingRightSaved, paddingBottomSaved)
            } else if (paddingApplied && !applyPadding) {
                paddingApplied = false
                super.setPadding(0, 0, 0, 0)
            }
        }
    }

    private fun applyPadding(left: Int, top: Int, right: Int, bottom: Int) = super.setPadding(left, top, right, bottom)

    /** The saved padding and whether it is applied, as DeferredAction (kind 1) reads and sets them. */
    companion object {
        @JvmStatic fun isInsetApplied(layout: FloatingActionButtonLayout): Boolean = layout.paddingApplied
        @JvmStatic fun setInsetApplied(layout: FloatingActionButtonLayout, applied: Boolean) { layout.paddingApplied = applied }
        @JvmStatic fun getInsetLeft(layout: FloatingActionButtonLayout): Int = layout.paddingLeftSaved
        @JvmStatic fun getInsetTop(layout: FloatingActionButtonLayout): Int = layout.paddingTopSaved
        @JvmStatic fun getInsetRight(layout: FloatingActionButtonLayout): Int = layout.paddingRightSaved
        @JvmStatic fun getInsetBottom(layout: FloatingActionButtonLayout): Int = layout.paddingBottomSaved
        @JvmStatic fun applyInsets(layout: FloatingActionButtonLayout, left: Int, top: Int, right: Int, bottom: Int) = layout.applyPadding(left, top, right, bottom)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeftSaved = left
        paddingTopSaved = top
        paddingRightSaved = right
        paddingBottomSaved = bottom
        // During the super constructor, and while the padding is dropped, new values are only
        // stored. They are applied on the next restore.
        if (!paddingSaved || paddingApplied) {
            super.setPadding(left, top, right, bottom)
        }
    }
}
