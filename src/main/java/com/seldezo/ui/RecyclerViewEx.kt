/*
 * A RecyclerView that can paint a drawable strip over its top edge, set up from the RecyclerViewEx
 * styleable when inflated with attributes.
 */
package com.seldezo.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.beltator.shared.R

class RecyclerViewEx : RecyclerView {
    /**
     * Drawable drawn across the top edge of the view.
     */
    private var divider: Drawable? = null

    /**
     * Height in pixels of the area the divider drawable is drawn in.
     */
    private var dividerHeight = 0

    /**
     * Reads the drawable at index 0 and the pixel height at index 1; views built in code without
     * attributes get no divider. Will-not-draw is cleared only when both are usable, so the
     * overridden draw is reached.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) {
            return
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewEx, defStyle, 0)
        divider = array.getDrawable(0)
        dividerHeight = array.getDimensionPixelSize(1, 0)
        array.recycle()
        if (divider != null && dividerHeight > 0) {
            setWillNotDraw(false)
        }
    }

    override fun draw(c: Canvas) {
        // Drawing after super puts the strip over the list content. Example: width 720 and height
        // 2 give the rect (0, 0, 720, 2).
        super.draw(c)
        if (dividerHeight > 0) {
            divider?.setBounds(0, 0, width, dividerHeight)
            divider?.draw(c)
        }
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
