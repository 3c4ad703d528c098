/*
 * A seek bar that can keep its track at the bottom. When bottomOffset is positive, each size
 * change sets the top padding to the height minus the bottom padding and the offset. The
 * setPadding override keeps the cached side paddings current. Example: height 100, bottom padding
 * 10 and offset 20 give a top padding of 70.
 */
package com.seldezo.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.beltator.shared.R

class SeekBarEx : AppCompatSeekBar {
    private var paddingLeft = 0
    private var paddingRight = 0
    private var paddingBottom = 0
    private val noValue: Int
    private var bottomOffset = 0

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Re-reads the paddings from the super getters, because the field initializers reset them
        // to 0 after the super constructor and discard any setPadding made during it.
        paddingLeft = super.getPaddingLeft()
        super.getPaddingTop()
        paddingRight = super.getPaddingRight()
        paddingBottom = super.getPaddingBottom()
        if (attrs == null) {
            return
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.SeekBarEx, defStyleAttr, 0)
        // Without the attribute the offset stays at -1, and any offset of 0 or less leaves the
        // padding alone.
        bottomOffset = array.getDimensionPixelSize(0, noValue)
        array.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (bottomOffset > 0) {
            val height = height
            super.setPadding(paddingLeft, height - paddingBottom - bottomOffset, paddingRight, paddingBottom)
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingRight = right
        paddingBottom = bottom
        super.setPadding(left, top, right, bottom)
    }

    constructor(context: Context) : super(context) {
        // This is set before initAttributes, which uses it as the attribute default.
        noValue = -1
        bottomOffset = noValue
        initAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        noValue = -1
        bottomOffset = noValue
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        noValue = -1
        bottomOffset = noValue
        initAttributes(context, attrs, defStyleAttr)
    }
}
