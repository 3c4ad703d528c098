/*
 * Draws a level meter as seven bars: bars up to the scaled level use the active colour and the
 * rest use the inactive colour. Both colours come from theme attributes with colour-resource
 * fallbacks. setLevel stores the level and invalidates the view, and each onDraw updates a
 * decaying peak and scales the level so a high peak fits the bar count.
 */
package com.seldezo.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.seldezo.core.R
import kotlin.math.max

class LevelMeterView : View {
    private val activePaint:Paint
    private val inactivePaint:Paint
    private var level = 0f
    private var peakLevel = 1f

    /**
     * resource is a theme attribute and defaultValue a colour resource id; when resource is null,
     * the colour id itself is passed to resolveAttribute.
     */
    private fun resolveColor(context: Context?, resource: Int?, defaultValue: Int): Int {
        val typedValue = TypedValue()
        val theme = context?.theme
        // Falls back to the colour of the defaultValue resource when there is no theme or the attribute does not resolve.
        @Suppress("DEPRECATION")
        val color = if(theme?.resolveAttribute(resource ?: defaultValue, typedValue, true) == true) typedValue.data else context?.resources?.getColor(defaultValue) ?: defaultValue
        return color
    }

    private fun initPaints(context: Context?) {
        activePaint.style = Paint.Style.FILL_AND_STROKE
        activePaint.color = resolveColor(context, R.attr.levelMeterActiveColor, R.color._G60)
        inactivePaint.style = Paint.Style.FILL_AND_STROKE
        inactivePaint.color = resolveColor(context, R.attr.levelMeterInactiveColor, R.color._G50)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // A null canvas draws nothing, and peakLevel is left unchanged.
        if(canvas == null) return

        val C = 7
        // Each bar is a tenth of the width with half that as a gap, so the seventh bar ends at 6 ×
        // 1.5w + w = 10w, the full width.
        val w = width / 10.0f
        val gap = w / 2.0f

        // The peak decays slowly so the meter scale adapts to recent levels.
        peakLevel = if(level > peakLevel) level else 0.9f*peakLevel
        // Levels up to 7 are not scaled. For example, a level of 3.5 with a peak of 3.5 gives
        // scale 1 and draws bars 0 to 3, four active, while a peak of 21 gives scale 3.
        val scale = max(1f, max(1f, peakLevel) / C)
        val normLevel = level / scale

        var i = 0
        while(i < normLevel) {
            val x = (gap + w) * i
            canvas.drawRect(x, 0f, x + w, height.toFloat(), activePaint)
            ++i
        }

        while(i < C) {
            val x = (gap + w) * i
            canvas.drawRect(x, 0f, x + w, height.toFloat(), inactivePaint)
            ++i
        }
    }

    fun setLevel(value: Float) {
        level = value
        invalidate()
    }

    constructor(context: Context?) : super(context) {
        activePaint = Paint()
        inactivePaint = Paint()
        initPaints(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        activePaint = Paint()
        inactivePaint = Paint()
        initPaints(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        activePaint = Paint()
        inactivePaint = Paint()
        initPaints(context)
    }
}
