/*
 * A button that centers its left compound drawable and text as one group and can swap that
 * drawable for a running animation. Gravity is forced to start, so the content sits at the left
 * edge, and onDraw shifts the canvas right by half the unused width. setShowProgress(false)
 * removes the compound drawables, first capturing the left one if it is an AnimationDrawable.
 * setShowProgress(true) puts the captured drawable back and restarts it.
 */
package com.seldezo.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import kotlin.math.max

class ProgressButton : AppCompatButton {
    private var progressDrawable: AnimationDrawable? = null

    /**
     * Each constructor needs a non-null context, since the !! throws otherwise, and each sets the
     * start gravity the centering in onDraw depends on.
     */
    constructor(context: Context?) : super(context!!) {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!, attrs, defStyleAttr
    ) {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    /**
     * Stops the animation so it does not keep running after the button leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        progressDrawable?.stop()
    }

    /**
     * Example: width 200 with padding 10 on each side gives 180. A text right edge of 60, a
     * 24-wide drawable and padding 8 total 92, so the offset is (180-92)/2 = 44.
     */
    override fun onDraw(canvas: Canvas) {
        val fullTextWidth = (width - paddingLeft - paddingRight).toFloat()
        val layout = layout
        var actualTextWidth = 0.0f

        if (layout != null) {
            val lineCount = layout.lineCount
            if (lineCount > 0) {
                for (i in 0 until lineCount) {
                    actualTextWidth = max(actualTextWidth, layout.getLineRight(i))
                }
            }
        }

        val compoundDrawable = compoundDrawables[0]
        val totalContentWidth = actualTextWidth +
                (compoundDrawable?.intrinsicWidth ?: 0) +
                if (actualTextWidth > 0 && compoundDrawable != null) compoundDrawablePadding else 0

        // Centers the text together with the left drawable
        val offsetX = (fullTextWidth - totalContentWidth) / 2

        canvas.save()
        canvas.translate(offsetX, 0f)
        super.onDraw(canvas)
        canvas.restore()
    }

    /**
     * Showing progress before any hide does nothing, because the drawable is captured only on
     * hide. Calling stop before start makes the animation restart from its first frame.
     */
    fun setShowProgress(value: Boolean) {
        if (value) {
            val drawable = progressDrawable
            if (drawable != null) {
                setCompoundDrawables(drawable, null, null, null)
                drawable.stop()
                drawable.start()
            }
        } else {
            // The drawable is captured only once. If the left drawable is not an
            // AnimationDrawable, the field stays null and the next hide tries again.
            if (progressDrawable == null) {
                val drawable = compoundDrawables[0]
                progressDrawable = drawable as? AnimationDrawable
            }
            setCompoundDrawables(null, null, null, null)
        }
    }
}
