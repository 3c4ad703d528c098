/*
 * Renders SVG icons into bitmaps recoloured through ColorEffect, optionally with a blurred glow
 * drawn underneath. renderIcon loads a resource and caches the result in BitmapHolder.cache;
 * renderIconBytes parses raw SVG bytes and is not cached. Failed resource renders are cached as
 * one shared 1x1 placeholder, which renderIcon returns as null, so callers see a failure without
 * the resource being reloaded on every call.
 */
package com.seldezo.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.DisplayMetrics
import android.util.TypedValue
import com.pixplicity.sharp.Sharp
import kotlin.math.max

object IconRenderer {


    fun renderIcon(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, color6: Int,
                   glowColor: Int, glowRadius: Float, size: Int, context: Context,
                   resId: Int): Bitmap? {
        // Zero means no resource; it is never loaded or cached.
        if (resId == 0) return null
        // Of the six colours, only color1 is part of the cache key, so calls that differ only in
        // colours 2 to 6 get the same cached bitmap.
        var bitmap = BitmapHolder.cache.getBitmap(resId, color1, glowColor, glowRadius, size)
        if (bitmap == null) {
            // Load errors become a null svg, which renderDrawable turns into null and therefore
            // into the placeholder.
            val svg = if (resId == 0) null else try {
                Sharp.loadResource(context.resources, resId)
            } catch (ignored: Throwable) {
                null
            }
            bitmap = renderDrawable(color1, color2, color3, color4, color5, color6, glowColor, glowRadius, size, context, svg)
            if (bitmap == null) {
                bitmap = getPlaceholderBitmap()
            }
            BitmapHolder.cache.putBitmap(resId, color1, glowColor, glowRadius, size, bitmap)
        }
        // Identity comparison against the shared placeholder turns a cached failure into null.
        return if (bitmap == BitmapHolder.bitmap) null else bitmap
    }

    fun renderIconBytes(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, color6: Int,
                        glowColor: Int, glowRadius: Float, size: Int, context: Context,
                        data: ByteArray): Bitmap? =
        renderDrawable(color1, color2, color3, color4, color5, color6, glowColor, glowRadius, size,
            context, parseSvg(data))

    private fun renderDrawable(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, color6: Int,
                               glowColor: Int, glowRadius: Float, size: Int,
                               context: Context, svg: Sharp?): Bitmap? {
        if (svg == null) return null
        val contentBounds = RectF()
        // contentBounds is handed to the ColorEffect and is read only after getDrawable has run.
        val colorEffect = createRenderInfo(color1, color2, color3, color4, color5, color6,
            255, 0.0f, contentBounds)
        svg.setOnElementListener(colorEffect)
        val mainPicture = svg.getDrawable()
        if (mainPicture != null) {
            // A glow needs a nonzero colour and a radius above 0.01. The same listener is switched
            // to the glow colour and blur, and the SVG is drawn a second time.
            val glowPicture = if (glowColor != 0 && glowRadius > 0.01f) {
                colorEffect.setDefaultColor(glowColor)
                colorEffect.setBlurRadius(glowRadius)
                svg.getDrawable()
            } else null
            val contentWidth = contentBounds.width()
            val contentHeight = contentBounds.height()
            val width: Int
            val height: Int
            // A positive size fits the longer side to size and keeps the aspect ratio, so content
            // of 24x12 with size 48 gives 48x24; empty bounds give a size x size square.
            if (size > 0) {
                if (contentWidth > 0f && contentHeight > 0f) {
                    val ratio = max(contentWidth, contentHeight)
                    width = (contentWidth * size / ratio).toInt()
                    height = (contentHeight * size / ratio).toInt()
                } else {
                    width = size
                    height = size
                }
            } else {
                // Otherwise content units are treated as dp (unit 1 is COMPLEX_UNIT_DIP) and
                // scaled by the display density.
                val metrics: DisplayMetrics = context.resources.displayMetrics
                width = TypedValue.applyDimension(1, contentWidth, metrics).toInt()
                height = TypedValue.applyDimension(1, contentHeight, metrics).toInt()
            }
            val renderedBitmap: Bitmap? = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (renderedBitmap != null) {
                val canvas = Canvas(renderedBitmap)
                // The glow is drawn first so the main picture lies on top of it.
                if (glowPicture != null) {
                    glowPicture.setBounds(0, 0, width, height)
                    glowPicture.draw(canvas)
                }
                mainPicture.setBounds(0, 0, width, height)
                mainPicture.draw(canvas)
                canvas.setBitmap(null)
                return renderedBitmap
            }
        }
        return null
    }

    fun createRenderInfo(color1: Int, color2: Int, color3: Int, color4: Int, color5: Int, color6: Int,
                         alpha: Int, glowRadius: Float,
                         rectBoundsOut: RectF): ColorEffect = ColorEffect(color1, color2,
        color3, color4, color5, color6, alpha, glowRadius, rectBoundsOut)

    /**
     * Decodes the bytes as UTF-8 and returns null when Sharp cannot parse them; no exception
     * escapes.
     */
    fun parseSvg(data: ByteArray): Sharp? {
        var svgText: String? = null
        var svg: Sharp? = null
        try {
            svgText = String(data, Charsets.UTF_8) }
        catch (ignored: Throwable) { }
        try { svg = Sharp.loadString(svgText) }
        catch (ignored: Throwable){ }
        return svg
    }

    /**
     * Creates the placeholder at most once under the cache lock. A thread that loses the race
     * takes the stored instance, so the identity check in renderIcon keeps working.
     */
    private fun getPlaceholderBitmap(): Bitmap? {
        var placeholder = BitmapHolder.bitmap
        if (placeholder == null) {
            placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            synchronized(BitmapHolder.cache) {
                if (BitmapHolder.bitmap == null) {
                    BitmapHolder.bitmap = placeholder
                } else {
                    placeholder = BitmapHolder.bitmap
                }
            }
        }
        return placeholder
    }



}
