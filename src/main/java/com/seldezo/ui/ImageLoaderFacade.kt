package com.seldezo.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

/**
 * Static entry points that delegate to DrawableFactory.
 */
object ImageLoaderFacade {
    /**
     * One helper shared by every caller; the object creates it on first access.
     */
    val helper: DrawableFactory = DrawableFactory

    /** Prepares [view] (an image view) to draw a drawable that is not loaded yet. */
    fun attach(view: View?) = helper.setupView(view)

    /**
     * The result is exactly what helper.isPlaceholder reports for this drawable.
     */
    @JvmStatic
    fun isDrawableReady(drawable: Drawable?): Boolean =
        helper.isPlaceholder(drawable)

    /** Prepares a view that shows a not-yet-loaded drawable (helper.setupView). */
    fun register(view: View?) = helper.setupView(view)

    /**
     * Get a Drawable for the given icon name.
     */
    @JvmStatic
    fun loadDrawable(iconName: String?): Drawable? =
        helper.createDrawable(iconName)

    /**
     * Get a Drawable for the given icon name with style.
     */
    @JvmStatic
    fun loadDrawableStyled(iconName: String?, style: IconStyle): Drawable? =
        helper.createDrawableForStyle(iconName, style)

    /**
     * Get a Drawable for the given icon name with style and max size.
     */
    @JvmStatic
    fun loadDrawableWithFlags(iconName: String?, style: IconStyle?, maxSize: Int): Drawable? =
        helper.getDrawable(iconName, style, maxSize)

    /** The icon at maxSize, uncoloured. */
    @JvmStatic
    fun getDrawable(iconName: String?, maxSize: Int): Drawable? =
        helper.getDrawable(iconName, null, maxSize)

    /** The icon at maxSize, coloured with six explicit colours. */
    @JvmStatic
    fun getDrawable(iconName: String?, c1: Int, c2: Int, c3: Int, c4: Int, c5: Int, c6: Int, maxSize: Int): Drawable? =
        helper.getColoredDrawable(iconName, c1, c2, c3, c4, c5, c6, maxSize)

    /**
     * Get a Bitmap for the given icon name with style and max size.
     */
    @JvmStatic
    fun loadBitmap(iconName: String?, style: IconStyle?, maxSize: Int): Bitmap? =
        helper.createBitmap(iconName, style, maxSize)

    /**
     * Plain variants pass DEFAULT style and maxSize 0; the trailing null is passed unchanged to
     * setCompoundDrawable.
     */
    @JvmStatic
    fun applyText(textView: TextView, iconName: String?): Boolean =
        helper.setCompoundDrawable(textView, iconName, IconStyle.DEFAULT, 0, null)

    @JvmStatic
    fun applyTextStyled(textView: TextView, iconName: String?, style: IconStyle): Boolean =
        helper.setCompoundDrawable(textView, iconName, style, 0, null)

    /**
     * Same as applyTextStyled, but the caller's maxSize replaces 0.
     */
    @JvmStatic
    fun applyTextStyledWithFlags(
        textView: TextView,
        iconName: String?,
        style: IconStyle,
        maxSize: Int
    ): Boolean = helper.setCompoundDrawable(textView, iconName, style, maxSize, null)

    /**
     * Goes through setViewImage, which takes no style or size argument.
     */
    @JvmStatic
    fun applyViewText(view: View, iconName: String?): Boolean =
        helper.setViewImage(view, iconName)

    /**
     * Uses maxSize 0, like the other variants that take no size.
     */
    @JvmStatic
    fun applyTextStyle(view: View, iconName: String?, style: IconStyle): Boolean =
        helper.setViewImageWithTint(view, iconName, style, 0)

    @JvmStatic
    fun applyViewTextStyled(
        view: View,
        iconName: String?,
        style: IconStyle,
        maxSize: Int
    ): Boolean = helper.setViewImageWithTint(view, iconName, style, maxSize)
}
