/*
 * A ScrollView that can paint a drawable over the top of its visible area, remembers whether it
 * has been sized, reports size changes to one SizeListener, and keeps its scroll offsets across
 * state saving. The drawable and its height come from the ScrollViewEx styleable or from the
 * setters. onSaveInstanceState wraps the parent state in SavedState with both offsets.
 * onRestoreInstanceState unwraps it and scrolls back in a posted runnable.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.beltator.shared.R

class ScrollViewEx : ScrollView {
    interface SizeListener {
        fun onSizeChanged(w: Int, h: Int)
    }

    /**
     * Parcel state that holds the scroll offsets alongside the parent's saved state.
     */
    class SavedState : View.BaseSavedState {
        private var scrollX = 0
        private var scrollY = 0

        val scrollX2: Int get() = scrollX
        val scrollY2: Int get() = scrollY

        fun setScrollX(value: Int) { scrollX = value }
        fun setScrollY(value: Int) { scrollY = value }

        /**
         * Offsets are written after the parent state and in the order the parcel constructor reads
         * them; changing one side alone would misread the parcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(scrollX)
            out.writeInt(scrollY)
        }

        constructor(superState: Parcelable?) : super(superState)

        internal constructor(parcel: Parcel) : super(parcel) {
            scrollX = parcel.readInt()
            scrollY = parcel.readInt()
        }

        class SavedStateCreator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
            override fun newArray(i: Int): Array<SavedState?> = arrayOfNulls(i)
        }

        companion object {
            /**
             * Parcelable requires this static CREATOR field, and JvmField exposes it as a plain
             * field.
             */
            @JvmField
            val CREATOR = SavedStateCreator()
        }
    }

    /**
     * Drawable drawn over the top edge of the visible area.
     */
    private var topForeground: Drawable? = null

    /**
     * The heigth of the specified top foreground drawable.
     */
    private var topForegroundHeight = 0
    private var listener: SizeListener? = null
    private var laidOut = false

    /**
     * Reads the drawable at index 0 and the height at index 1 through the setters; views built in
     * code skip this and start with no drawable.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) {
            return
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.ScrollViewEx, defStyle, 0)
        setTopForegroundDrawable(array.getDrawable(0))
        setTopForegroundHeight(array.getDimensionPixelSize(1, 0))
        array.recycle()
        if (topForeground != null && topForegroundHeight > 0) {
            setWillNotDraw(false)
        }
    }

    /**
     * This is false from creation and again after detaching, and true from the first onSizeChanged
     * on.
     */
    val isSizeKnown: Boolean
        get() = laidOut

    @SuppressLint("DrawAllocation")
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (topForegroundHeight > 0 && topForeground != null) {
            val scrollx = scrollX
            val scrolly = scrollY
            // Bounds are offset by the scroll position so the drawable stays at the top of the
            // visible area. Example: scrollY 300, width 720 and height 8 give (0, 300, 720, 308).
            topForeground!!.setBounds(scrollx, scrolly, scrollx + width, scrolly + topForegroundHeight)
            topForeground!!.draw(canvas)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        laidOut = false
    }

    override fun onRestoreInstanceState(p: Parcelable) {
        // Any other state type is ignored outright, so super restores nothing either.
        val state = p as? SavedState ?: return
        super.onRestoreInstanceState(state.superState)
        // Posting defers the scroll until after the pending layout; zero offsets need no scroll.
        if (state.scrollX2 > 0 || state.scrollY2 > 0) {
            post(Runnable { scrollTo(state.scrollX2, state.scrollY2) })
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val state = SavedState(super.onSaveInstanceState())
        state.setScrollX(scrollX)
        state.setScrollY(scrollY)
        return state
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        laidOut = true
        listener?.onSizeChanged(w, h)
    }

    fun setEvents(listener: SizeListener?) {
        this.listener = listener
    }

    fun setTopForegroundDrawable(value: Drawable?) {
        topForeground = value
        invalidate()
    }

    fun setTopForegroundHeight(value: Int) {
        topForegroundHeight = value
        invalidate()
    }

    constructor(context: Context) : super(context) {
        initAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(context, attrs, defStyle)
    }
}
