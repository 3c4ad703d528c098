/*
 * Recolors the filled shapes of an SVG as the Sharp library draws them, through its listener
 * callbacks. onSvgStart resizes the optional bounds rectangle to the picture's size. onSvgElement
 * picks a color for each fill paint from the element's id text and the configured palette. It then
 * scales that color's alpha by the shared alpha and sets or clears an outer blur. The setters
 * change the palette and blur between renders, and a palette color of 0 means keep the element's
 * own color.
 */
package com.seldezo.ui

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.pixplicity.sharp.OnSvgElementListener

class ColorEffect(
    defaultColor: Int = 0,
    orangeColor: Int = 0,
    greenColor: Int = 0,
    blueColor: Int = 0,
    greenAltColor: Int = 0,
    redColor: Int = 0,
    alpha: Int,
    blurRadius: Float,
    private var bounds: RectF?
) : OnSvgElementListener {

    private var defaultColor = 0
    private var orangeColor = 0
    private var greenColor = 0
    private var blueColor = 0
    private var greenAltColor = 0
    private var redColor = 0

    private var alpha = 0
    private var blurRadius = 0f

    init {
        this.defaultColor = defaultColor
        this.orangeColor = orangeColor
        this.greenColor = greenColor
        this.blueColor = blueColor
        this.greenAltColor = greenAltColor
        this.redColor = redColor
        this.alpha = alpha
        this.blurRadius = blurRadius
    }

    fun setAlpha(value: Int) {
        alpha = value
    }

    fun setBlue(value: Int) {
        blueColor = value
    }

    fun setDefaultColor(value: Int) {
        defaultColor = value
    }

    fun setGreen(value: Int) {
        greenColor = value
    }

    fun setGreenAlt(value: Int) {
        greenAltColor = value
    }

    fun setOrange(value: Int) {
        orangeColor = value
    }

    fun setRed(value: Int) {
        redColor = value
    }

    fun setBlurRadius(value: Float) {
        blurRadius = value
    }

    override fun onSvgStart(canvas: Canvas, f: RectF?) {
        if (f == null) {
            return
        }
        // Only updates an existing rectangle; after clearBounds, later starts leave bounds null.
        bounds?.set(0.0f, 0.0f, f.width(), f.height())
    }

    fun clearBounds() {
        bounds = null
    }

    override fun onSvgElement(txt: String?, obj: Any?, f: RectF?, canvas: Canvas, f2: RectF?, paint: Paint?): Any? {
        if (paint == null) {
            return obj
        }
        // Stroke paints keep their color and mask filter.
        if (paint.style != Paint.Style.FILL) {
            return obj
        }
        // A radius at or below 0.01 counts as no blur.
        val blurFilter = if (blurRadius > 0.01f) BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER) else null
        val color = paint.color
        // The element's own alpha, 0 to 255, reused when a palette color replaces its RGB.
        val originalAlpha = color ushr 24
        val finalColor: Int
        if (blurFilter != null) {
            // With blur, the color is made fully opaque, keeping only the RGB of the default or
            // original color.
            finalColor = 0xFF000000.toInt() or ((if (defaultColor != 0) defaultColor else color) and 16777215)
        } else if (txt == null) {
            finalColor = if (defaultColor != 0) withAlpha(defaultColor, originalAlpha) else color
        } else if (orangeColor != 0 && txt.contains("ora")) {
            finalColor = withAlpha(orangeColor, originalAlpha)
        } else if (greenColor != 0 && txt.contains("gre")) {
            finalColor = withAlpha(greenColor, originalAlpha)
        } else if (blueColor != 0 && txt.contains("blu")) {
            finalColor = withAlpha(blueColor, originalAlpha)
        } else if (greenAltColor != 0 && txt.contains("gre")) {
            finalColor = withAlpha(greenAltColor, originalAlpha)
        } else if (redColor != 0 && txt.contains("red")) {
            finalColor = withAlpha(redColor, originalAlpha)
        } else if (txt.contains("perm")) {
            finalColor = color
        } else {
            finalColor = if (defaultColor != 0) withAlpha(defaultColor, originalAlpha) else color
        }
        // The shared alpha scales whatever alpha finalColor already has; for example 0xFF alpha
        // with alpha 128 gives 128.
        paint.color = withAlpha(finalColor, alpha)
        // Setting null when blur is off clears any mask filter the paint carried.
        paint.maskFilter = blurFilter
        return obj
    }

    private fun withAlpha(color: Int, alpha: Int): Int {
        // Keeps the RGB and scales the existing alpha: color 0x80FF0000 with alpha 128 gives
        // 128*128/255 = 64, so 0x40FF0000.
        return (color and 16777215) or ((alpha * (color ushr 24) / 255) shl 24)
    }

    override fun onSvgEnd(canvas: Canvas, f: RectF?) {
        // Empty
    }

    override fun onSvgElementDrawn(txt: String?, obj: Any?, canvas: Canvas, paint: Paint?) {
        // Empty
    }
}
