/*
 * Turns raw-resource names into SvgDrawable icons or IconRenderer bitmaps, with colours, glow and
 * shadow taken from an IconStyle, and puts them on views. Most drawable methods end in
 * createDrawableInternal, which resolves the name through getResourceId and returns null for id 0.
 * The bitmap methods pass the id straight to IconRenderer. The view setters call setupView for
 * unloaded SVGs, and the state-list builders add one drawable per requested state in a fixed
 * priority order.
 */
package com.seldezo.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.pixplicity.sharp.Sharp
import com.seldezo.platform.MediaUtils

/**
 * Factory for creating drawables and bitmaps from raw resource names with an [IconStyle].
 */
object DrawableFactory {

    /** Prepares [view] for drawing a drawable that is not loaded yet (no-op when null). */
    fun setupView(view: View?) {
        if (view == null) return
        Sharp.prepareView(view)
    }

    /**
     * Passes colour 0, so the base colour comes from the style's appbar colour, and true as
     * SvgDrawable's adaptive flag.
     */
    fun getDrawable(uri: String?, style: IconStyle?, size: Int): Drawable? {
        return createDrawableInternal(uri, style, size, 0, true)
    }

    /**
     * Differs from getTintedDrawable only by passing false as the adaptive flag.
     */
    fun getDrawableUncached(uri: String?, style: IconStyle?, size: Int, color: Int): Drawable? {
        return createDrawableInternal(uri, style, size, color, false)
    }

    /**
     * Colour 0 means no tint, so getTintedDrawable(uri, s, n, 0) builds the same drawable as
     * getDrawable(uri, s, n).
     */
    fun getTintedDrawable(uri: String?, style: IconStyle?, size: Int, color: Int): Drawable? {
        return createDrawableInternal(uri, style, size, color, true)
    }

    /** Returns the id of the raw resource named [resourceName], or 0 when the name is empty. */
    private fun getResourceId(resourceName: String?): Int {
        // Null and empty names give 0 without a lookup; getIdentifier also gives 0 when no raw
        // resource has that name, so callers treat 0 as not found.
        if (MediaUtils.isEmpty(resourceName)) return 0
        val base = SeldezoBase.get()
        return base.resources.getIdentifier(resourceName, "raw", base.packageName)
    }

    fun isPlaceholder(drawable: Drawable?): Boolean {
        // Null and every non-SvgDrawable give false; an SvgDrawable counts as a placeholder until
        // isLoaded reports true.
        if (drawable !is SvgDrawable) return false
        return !drawable.isLoaded()
    }

    fun setViewImage(view: View?, uri: String?): Boolean {
        return setViewImageWithTint(view, uri, IconStyle.DEFAULT, 0)
    }

    fun setViewImageWithStyle(view: View?, uri: String?, style: IconStyle?): Boolean {
        return setViewImageWithTint(view, uri, style, 0)
    }

    fun setViewImageWithTint(view: View?, uri: String?, style: IconStyle?, size: Int): Boolean {
        // Only a null view gives false; a missing resource still gives true after a null drawable
        // is set on the view.
        if (view == null) return false
        val drawable = getDrawable(uri, style, size)
        // ImageViewEx, ImageButtonEx, TextViewEx and ProfileImageView skip setupView; any other
        // view is prepared first when its drawable has not loaded yet.
        if (view !is ImageViewEx && view !is ImageButtonEx &&
            view !is TextViewEx && view !is ProfileImageView
        ) {
            if (isPlaceholder(drawable)) {
                setupView(view)
            }
        }
        if (view is ImageView) {
            (view as ImageView).setImageDrawable(drawable)
        } else {
            view.setBackgroundDrawable(drawable)
        }
        return true
    }

    /** Sets the start compound drawable of [textView], keeping the other three. */
    fun setCompoundDrawable(textView: TextView?, uri: String?, style: IconStyle?, size: Int, color: Int?): Boolean {
        if (textView == null) return false
        // A null colour takes the plain path; a non-null 0 gives the same result, because 0 falls
        // back to the style's appbar colour.
        val drawable = if (color != null) getTintedDrawable(uri, style, size, color) else getDrawable(uri, style, size)
        // Read first so the top, end and bottom slots (indices 1 to 3) are passed back unchanged
        // while slot 0, start, is replaced.
        val existing = TextViewCompat.getCompoundDrawablesRelative(textView)
        // Only TextViewEx is exempt here, not the four classes exempt in setViewImageWithTint.
        if (textView !is TextViewEx && isPlaceholder(drawable)) {
            setupView(textView)
        }
        TextViewCompat.setCompoundDrawablesRelative(textView, drawable, existing[1], existing[2], existing[3])
        return true
    }

    fun createDrawable(uri: String?): Drawable? {
        return createDrawableInternal(uri, IconStyle.DEFAULT, 0, 0, true)
    }

    fun createDrawableForStyle(uri: String?, style: IconStyle?): Drawable? {
        return createDrawableInternal(uri, style, 0, 0, true)
    }

    fun createDrawableWithTint(uri: String?, color: Int): Drawable? {
        return createDrawableInternal(uri, IconStyle.DEFAULT, 0, color, true)
    }

    /** Shared implementation; returns null when the resource is not found. */
    private fun createDrawableInternal(uri: String?, style: IconStyle?, size: Int, color: Int, adaptive: Boolean): Drawable? {
        // For example, color 0xFF112233 is used as the base colour as given, while 0 falls back to
        // IconStyle.getAppbarColor(style); the other colours, glow and shadow come from the style.
        val baseColor = if (color != 0) color else IconStyle.getAppbarColor(style)
        // When the id is 0, no SvgDrawable is built and the method returns null.
        val resId = getResourceId(uri)
        return if (resId != 0) SvgDrawable(
            baseColor,
            IconStyle.getOrangeColor(style),
            IconStyle.getGreenColor(style),
            IconStyle.getBlueColor(style),
            IconStyle.getGreyColor(style),
            IconStyle.getRedColor(style),
            IconStyle.getGlowColor(style),
            IconStyle.getShadowSize(style),
            size,
            adaptive,
            SeldezoBase.get(),
            resId,
        ) else null
    }

    /** An icon drawn with six explicit colours (0 keeps a part's own colour), without glow. */
    fun getColoredDrawable(uri: String?, c1: Int, c2: Int, c3: Int, c4: Int, c5: Int, c6: Int, size: Int): Drawable? {
        val resId = getResourceId(uri)
        // Glow is fixed at 0 and shadow at 0f, with adaptive true; c1 to c6 fill the slots that
        // createDrawableInternal fills with base, orange, green, blue, grey and red.
        return if (resId != 0) SvgDrawable(c1, c2, c3, c4, c5, c6, 0, 0f, size, true, SeldezoBase.get(), resId) else null
    }

    fun createBitmap(uri: String?, style: IconStyle?, size: Int): Bitmap? {
        // No check for id 0 is made here: whatever getResourceId returns, including 0 for an
        // unknown name, goes to renderIcon.
        return IconRenderer.renderIcon(
            IconStyle.getAppbarColor(style), IconStyle.getOrangeColor(style),
            IconStyle.getGreenColor(style), IconStyle.getBlueColor(style),
            IconStyle.getGreyColor(style), IconStyle.getRedColor(style),
            IconStyle.getGlowColor(style), IconStyle.getShadowSize(style),
            size, SeldezoBase.get(), getResourceId(uri),
        )
    }

    fun createBitmapWithTint(uri: String?, style: IconStyle?, size: Int, color: Int): Bitmap? {
        // Same colour fallback as createDrawableInternal: 0 means the style's appbar colour.
        val baseColor = if (color != 0) color else IconStyle.getAppbarColor(style)
        return IconRenderer.renderIcon(
            baseColor, IconStyle.getOrangeColor(style),
            IconStyle.getGreenColor(style), IconStyle.getBlueColor(style),
            IconStyle.getGreyColor(style), IconStyle.getRedColor(style),
            IconStyle.getGlowColor(style), IconStyle.getShadowSize(style),
            size, SeldezoBase.get(), getResourceId(uri),
        )
    }

    /** Builds a state list drawable with one styled drawable per non-null style. */
    fun createStateDrawable(
        uri: String?,
        normal: IconStyle?,
        checked: IconStyle?,
        pressed: IconStyle?,
        focused: IconStyle?,
        selected: IconStyle?,
        disabled: IconStyle?,
        size: Int,
    ): Drawable {
        // StateListDrawable uses the first entry whose state set matches, so the addState order
        // sets priority: pressed, selected, focused, checked, enabled, then the empty catch-all.
        val drawable = StateListDrawable()
        if (pressed != null) {
            // Colour 0 makes each state's drawable take its base colour from that state's style.
            drawable.addState(intArrayOf(android.R.attr.state_pressed),
                getTintedDrawable(uri, pressed, size, 0))
        }
        if (selected != null) {
            drawable.addState(intArrayOf(android.R.attr.state_selected),
                getTintedDrawable(uri, selected, size, 0))
        }
        if (focused != null) {
            drawable.addState(intArrayOf(android.R.attr.state_focused),
                getTintedDrawable(uri, focused, size, 0))
        }
        if (checked != null) {
            drawable.addState(intArrayOf(android.R.attr.state_checked),
                getTintedDrawable(uri, checked, size, 0))
        }
        if (normal != null) {
            // A disabled view lacks state_enabled, so it skips this entry and reaches the
            // catch-all.
            drawable.addState(intArrayOf(android.R.attr.state_enabled),
                getTintedDrawable(uri, normal, size, 0))
        }
        if (disabled != null) {
            // An empty state set matches every state, so this entry must stay last or it would
            // hide any entry added after it.
            drawable.addState(intArrayOf(), getTintedDrawable(uri, disabled, size, 0))
        }
        return drawable
    }

    /** Builds a state list drawable with one tinted drawable per non-zero color. */
    fun createStateDrawableFromIds(
        uri: String?, normalId: Int, checkedId: Int, pressedId: Int,
        focusedId: Int, selectedId: Int, disabledId: Int, size: Int,
    ): Drawable {
        val drawable = StateListDrawable()
        // A non-zero value becomes the tint with a null style; 0 skips the state, since as a tint
        // it would only fall back to the appbar colour.
        if (pressedId != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_pressed),
                getTintedDrawable(uri, null, size, pressedId))
        }
        if (selectedId != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_selected),
                getTintedDrawable(uri, null, size, selectedId))
        }
        if (focusedId != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_focused),
                getTintedDrawable(uri, null, size, focusedId))
        }
        if (checkedId != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_checked),
                getTintedDrawable(uri, null, size, checkedId))
        }
        if (normalId != 0) {
            drawable.addState(intArrayOf(android.R.attr.state_enabled),
                getTintedDrawable(uri, null, size, normalId))
        }
        if (disabledId != 0) {
            drawable.addState(intArrayOf(), getTintedDrawable(uri, null, size, disabledId))
        }
        // Bounds are set to the reported intrinsic size here, while createStateDrawable leaves its
        // bounds unset.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
        return drawable
    }
}
