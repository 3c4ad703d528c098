/*
 * Extends ViewPagerTitleStrip to draw a colored indicator bar along its bottom edge. Each
 * constructor runs init, which reads the color and height from styled attributes and turns off the
 * will-not-draw flag. updateTabIndicatorPosition stores the page position, page count and scroll
 * offset, then invalidates. dispatchDraw then paints a slice one page wide of the first child's
 * width, shifted by position plus offset.
 */
package com.seldezo.ui.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue

class ViewPagerTabStrip : ViewPagerTitleStrip {

    private val paint: Paint = Paint()
    private var indicatorHeight: Float = 0f
    private var indicatorColor: Int = 0


    constructor(context: Context) : super(context){
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ){
        init(context, attrs, defStyle)
    }

    @SuppressLint("ResourceType")
    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if(attrs != null) {
            val a = context.obtainStyledAttributes(attrs, TAB_ATTRS, defStyle, 0)
            // Index 0 is textColor in TAB_ATTRS. Without it the color stays 0, which is fully
            // transparent.
            indicatorColor = a.getColorStateList(0)?.defaultColor ?: 0

            // Index 1 is textSize. When unset, the height defaults to 2dp in pixels, for example
            // 4px at density 2.
            indicatorHeight = a.getDimension(
                1, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f, context.resources.displayMetrics
                )
            )

            a.recycle()
        }
        this.setWillNotDraw(false)
    }


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Nothing is drawn until a non-negative position and a positive page count have arrived,
        // or while the height is not positive.
        if (position < 0 || count <= 0 || indicatorHeight <= 0) {
            return
        }

        canvas.save()

        paint.color = indicatorColor

        // Moves the origin to the first child's left edge at the bar's top, just above the bottom
        // padding.
        canvas.translate(
                getChildAt(0)?.left?.toFloat() ?: 0f,
                height.toFloat() - paddingBottom - indicatorHeight
            )
            // Example: a 300px first child with 3 pages gives 100px slices. Position 1 with offset
            // 0.5 starts the bar at 150px and ends it at 250px.
            val childWidth = (getChildAt(0)?.width?.toFloat() ?: 0f) / count.toFloat()
            val startX = (position + positionOffset) * childWidth
            canvas.drawRect(startX, 0f, startX + childWidth, indicatorHeight, paint)
            // Undoes the translation so later drawing on this canvas is unaffected.
            canvas.restore()
    }

    override fun updateTabIndicatorPosition(position: Int, count: Int, positionOffset: Float, force: Boolean) {
        this.position = position
        this.count = count
        this.positionOffset = positionOffset

        invalidate()
    }

    private companion object {
        /**
         * Order matters: init reads the color at index 0 and the height at index 1.
         */
        private val TAB_ATTRS = intArrayOf(
            android.R.attr.textColor,
            android.R.attr.textSize
        )
    }

    private var position: Int = 0
    private var count: Int = 0
    private var positionOffset: Float = 0f
}
