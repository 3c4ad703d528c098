/*
 * Draws an icon from SVG data. On the bitmap path IconRenderer renders it once into a bitmap. On
 * the vector path Sharp produces the drawable, with colours applied through a ColorEffect element
 * listener. The constructor runs updateDrawable to build innerDrawable and size the icon, and
 * setAlpha reruns it. Most overrides forward to innerDrawable or call the base class only when it
 * exists, so an unloaded or failed icon draws nothing and reports size 0.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue

import androidx.appcompat.graphics.drawable.DrawableWrapper

import com.seldezo.client.core.AppLog
import com.pixplicity.sharp.Sharp

import kotlin.math.max

@SuppressLint("RestrictedApi")
    class SvgDrawable(
    private val primaryColor: Int,
    private val secondaryColor: Int,
    private val tintColor: Int,
    private val strokeWidth: Int,
    private val strokeOpacity: Int,
    private val fillOpacity: Int,
    private val rotation: Int,
    private val scale: Float,
    private val maxSize: Int,
    private val useBitmap: Boolean,
    private val context: Context,
    private val resId: Int
    ) : DrawableWrapper(null)
{

    /**
     * Parsed SVG, loaded on the first vector pass and reused by every later pass.
     */
    private var svg: Sharp? = null
    private val rawBytes: ByteArray? = null
    /**
     * Listener created on the first vector pass; later passes change its settings instead of
     * creating a new one.
     */
    private var renderedSvg: ColorEffect? = null

    private var stateSet: IntArray? = null

    /**
     * Intrinsic size in pixels, set by the first successful render; it stays 0 if loading fails.
     */
    private var iconWidth = 0
    private var iconHeight = 0

    /**
     * Returns at once after any earlier failure, so a failed icon never retries.
     */
    private fun updateDrawable() {
        if (loadFailed) {
            return
        }
        // The bitmap is rendered only while innerDrawable is null; later calls only push
        // drawableAlpha onto the existing BitmapDrawable.
        if (useBitmap) {
            if (innerDrawable == null) {
                val b = if (rawBytes != null)
                    IconRenderer.renderIconBytes(
                        primaryColor,
                        secondaryColor,
                        tintColor,
                        strokeWidth,
                        strokeOpacity,
                        fillOpacity,
                        rotation,
                        scale,
                        maxSize,
                        context,
                        rawBytes)
                else
                    IconRenderer.renderIcon(
                        primaryColor,
                        secondaryColor,
                        tintColor,
                        strokeWidth,
                        strokeOpacity,
                        fillOpacity,
                        rotation,
                        scale,
                        maxSize,
                        context,
                        resId)
                if (b == null) {
                    loadFailed = true
                    return
                }
                iconWidth = b.width
                iconHeight = b.height
                bounds = Rect(0, 0, iconWidth, iconHeight)
                val drawable = BitmapDrawable(context.resources, b)
                drawable.bounds = bounds
                innerDrawable = drawable
                setWrappedDrawable(innerDrawable)
            }
            (innerDrawable as? BitmapDrawable)?.alpha = drawableAlpha
            return
        }

        // The SVG is parsed once. A resId of 0, or a resource whose loading throws (the exception
        // is caught), gives null and marks the icon failed.
        if (svg == null) {
            val loaded = if (rawBytes != null)
                IconRenderer.parseSvg(rawBytes)
            else if (resId != 0)
                try {
                    Sharp.loadResource(context.resources, resId)
                }
                catch (e: Throwable) {
                    null
                }
            else
                null
            svg = loaded
            if (loaded == null) {
                loadFailed = true
                return
            }
        }

        var drawable: Drawable? = if (renderedSvg == null)
        {
            val svgBounds = RectF()
            // ce is registered as the element listener before getDrawable and its bounds are
            // cleared afterwards; svgBounds is read only after getDrawable has run.
            val ce = IconRenderer.createRenderInfo(
                primaryColor,
                secondaryColor,
                tintColor,
                strokeWidth,
                strokeOpacity,
                fillOpacity,
                255,
                0f,
                svgBounds)
            renderedSvg = ce
            ce.setAlpha(drawableAlpha)
            svg?.setOnElementListener(ce)
            val d = svg?.getDrawable()
            ce.clearBounds()
            // On failure the listener is dropped as well, leaving renderedSvg null.
            if (d == null) {
                loadFailed = true
                renderedSvg = null
                return
            }
            val w = svgBounds.width()
            val h = svgBounds.height()
            // With maxSize > 0 the longer side becomes maxSize and the other side keeps the ratio,
            // e.g. 24 by 12 with maxSize 48 gives 48 by 24. Otherwise the SVG units are taken as
            // dp, so 24 by 12 at density 2.0 gives 48 by 24 pixels.
            if (maxSize > 0)
            {
                val dw = max(w, h)
                iconWidth = if (dw > 0f) (w * maxSize / dw).toInt() else 0
                iconHeight = if (dw > 0f) (h * maxSize / dw).toInt() else 0
            } else
            {
                val dm = context.resources.displayMetrics
                iconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, dm).toInt()
                iconHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, dm).toInt()
            }
            bounds = Rect(0, 0, iconWidth, iconHeight)
            d
        }
        else
        {
            // Later passes reapply the constructor values and the current alpha through the
            // listener and ask Sharp for a new drawable; the size is not recomputed.
            renderedSvg?.setDefaultColor(primaryColor)
            renderedSvg?.setOrange(secondaryColor)
            renderedSvg?.setGreen(tintColor)
            renderedSvg?.setBlue(strokeWidth)
            renderedSvg?.setGreenAlt(strokeOpacity)
            renderedSvg?.setRed(fillOpacity)
            renderedSvg?.setBlurRadius(0f)
            renderedSvg?.setAlpha(drawableAlpha)
            svg?.getDrawable()
        }

        // With a non-zero rotation, a second drawable from the same SVG is rendered after changing
        // the listener with rotation and scale. It is stacked on top of the first in a
        // LayerDrawable.
        var effect = if (rotation != 0)
        {
            renderedSvg?.setDefaultColor(rotation)
            renderedSvg?.setBlurRadius(scale)
            renderedSvg?.setAlpha(drawableAlpha)
            svg?.getDrawable()
        }
        else
            null
        if (effect != null)
            drawable = LayerDrawable(arrayOf(drawable, effect))
        innerDrawable = drawable
        drawable?.bounds = bounds
        setWrappedDrawable(innerDrawable)
    }

    /**
     * Declared before the init block so that its initializer runs before updateDrawable. If it
     * were placed after init, the initializer would reset the loaded drawable to null.
     */
    private var innerDrawable: Drawable? = null
    /**
     * Alpha from 0 to 255, applied on every updateDrawable pass; it starts fully opaque.
     */
    private var drawableAlpha = 255

    val usesBitmap get() = useBitmap

    fun isLoaded() = innerDrawable != null

    private var loadFailed = false

    /**
     * Runs after all the property initializers above. It sets bounds again so that a failed load
     * still ends with an empty 0 by 0 rectangle.
     */
    init {
        updateDrawable()
        bounds = Rect(0, 0, iconWidth, iconHeight)
    }

    override fun draw(canvas: Canvas) {
        innerDrawable?.draw(canvas)
    }

    override fun getAlpha() = drawableAlpha

    /**
     * Like the guarded overrides below, this returns a neutral value or skips the base call while
     * nothing is wrapped.
     */
    override fun getChangingConfigurations() = if (innerDrawable == null) 0 else super.getChangingConfigurations()

    override fun getCurrent() = innerDrawable?.current ?: this

    /**
     * Reports the computed icon size, not the wrapped drawable's own size.
     */
    override fun getIntrinsicHeight() = iconHeight

    override fun getIntrinsicWidth() = iconWidth

    override fun getMinimumHeight() = innerDrawable?.minimumHeight ?: 0

    override fun getMinimumWidth() = innerDrawable?.minimumWidth ?: 0

    override fun getOpacity() = innerDrawable?.opacity ?: PixelFormat.UNKNOWN

    override fun getPadding(padding: Rect) = innerDrawable?.getPadding(padding) ?: false

    /**
     * Returns the array kept by setState even when nothing is wrapped.
     */
    override fun getState() = stateSet ?: IntArray(0)

    override fun getTransparentRegion() = innerDrawable?.getTransparentRegion()

    override fun isAutoMirrored() = if (innerDrawable == null) false else super.isAutoMirrored()

    override fun isStateful() = innerDrawable?.isStateful ?: false

    override fun jumpToCurrentState() {
        innerDrawable?.jumpToCurrentState()
    }

    /**
     * Only the wrapped drawable gets the new bounds here; this drawable's bounds are also given to
     * drawables built by later updateDrawable passes.
     */
    override fun onBoundsChange(bounds: Rect) {
        innerDrawable?.setBounds(bounds)
    }

    override fun onLevelChange(level: Int) = innerDrawable?.setLevel(level) ?: false

    /**
     * A new alpha set before loading is dropped, not stored, and an unchanged alpha skips the
     * rebuild. Otherwise updateDrawable only sets the bitmap's alpha, or makes Sharp render a new
     * vector drawable.
     */
    override fun setAlpha(nextAlpha: Int) {
        if ((innerDrawable == null) || (drawableAlpha == nextAlpha))
            return
        drawableAlpha = nextAlpha
        updateDrawable()
    }

    override fun setAutoMirrored(mirrored: Boolean) {
        if (innerDrawable != null)
            super.setAutoMirrored(mirrored)
    }

    override fun setChangingConfigurations(configs: Int) {
        if (innerDrawable != null)
            super.setChangingConfigurations(configs)
    }

    override fun setColorFilter(color: Int, mode: PorterDuff.Mode) {
        if (innerDrawable != null)
            super.setColorFilter(color, mode)
    }

    override fun setDither(dither: Boolean) {
        if (innerDrawable != null)
            super.setDither(dither)
    }

    override fun setHotspot(x: Float, y: Float) {
        if (innerDrawable != null)
            super.setHotspot(x, y)
    }

    override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
        if (innerDrawable != null)
            super.setHotspotBounds(left, top, right, bottom)
    }

    /**
     * Stores the array first, then forwards it; returns false when nothing is wrapped.
     */
    override fun setState(stateSet: IntArray) = stateSet.also { this.stateSet = it }.let { innerDrawable?.setState(it) ?: false }

    override fun setTint(tintColor: Int) {
        if (innerDrawable != null)
            super.setTint(tintColor)
    }

    override fun setTintList(tint: ColorStateList?) {
        if (innerDrawable != null)
            super.setTintList(tint)
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        if (innerDrawable != null)
            super.setTintMode(tintMode)
    }

    override fun setVisible(visible: Boolean, restart: Boolean) = innerDrawable?.setVisible(visible, restart) ?: false

    /**
     * Adds the resource id when it is non-zero, and the bitmap when the wrapped drawable is a
     * BitmapDrawable.
     */
    override fun toString() = AppLog.newStringBuilder("SvgDrawable").apply {
        if (resId != 0) {
            append(" resource ")
            append(resId)
        }
        val bd = innerDrawable
        if (bd is BitmapDrawable) {
            append(" bitmap ")
            append(bd.bitmap)
        }
    }.toString()
}
