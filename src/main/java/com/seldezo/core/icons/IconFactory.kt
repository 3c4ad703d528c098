package com.seldezo.core.icons

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView
import com.seldezo.ui.BitmapHolder
import com.seldezo.ui.DrawableFactory
import com.seldezo.ui.IconStyle

/**
 * App icons by name (the SVGs in res/raw, e.g. "ic_search"), drawn in an [IconColor], through
 * [DrawableFactory].
 */
class IconFactory private constructor() {

    companion object {

        /** The icon in its default colour; null when there is no icon of that name. */
        @JvmStatic
        fun getIcon(name: String?): Drawable? = DrawableFactory.createDrawable(name)

        @JvmStatic
        fun getIcon(name: String?, color: IconColor): Drawable? = DrawableFactory.createDrawableForStyle(name, color.style)

        /** The icon in its default colour, size pixels on its longer side. */
        @JvmStatic
        fun getIcon(name: String?, size: Int): Drawable? = DrawableFactory.getDrawable(name, IconStyle.DEFAULT, size)

        @JvmStatic
        fun getDrawable(name: String?): Drawable? = getIcon(name)

        @JvmStatic
        fun getDrawable(name: String?, color: IconColor): Drawable? = getIcon(name, color)

        @JvmStatic
        fun getSizedIcon(name: String?, color: IconColor, size: Int): Drawable? =
            DrawableFactory.getDrawable(name, color.style, size)

        /** The icon drawn in the given colour value (0: the colour of [color]). */
        @JvmStatic
        fun getColoredIcon(name: String?, color: IconColor, size: Int, tint: Int): Drawable? =
            DrawableFactory.getTintedDrawable(name, color.style, size, tint)

        /**
         * One icon per view state, each in its own colour value; a state whose colour is 0 gets no
         * entry. The order gives priority, as in DrawableFactory.createStateDrawable.
         */
        @JvmStatic
        fun getColoredIcon(name: String?, normal: Int, checked: Int, pressed: Int, focused: Int, selected: Int,
                           disabled: Int, size: Int): Drawable {
            val drawable = StateListDrawable()
            fun add(state: IntArray, color: Int) {
                if (color != 0) {
                    drawable.addState(state, DrawableFactory.getTintedDrawable(name, IconStyle.DEFAULT, size, color))
                }
            }
            add(intArrayOf(android.R.attr.state_pressed), pressed)
            add(intArrayOf(android.R.attr.state_selected), selected)
            add(intArrayOf(android.R.attr.state_focused), focused)
            add(intArrayOf(android.R.attr.state_checked), checked)
            add(intArrayOf(android.R.attr.state_enabled), normal)
            // The empty state set matches every state, so it stays last.
            add(intArrayOf(), disabled)
            return drawable
        }

        /** Shows the icon on view (an ImageView's image, any other view's background). */
        @JvmStatic
        fun setIcon(view: View?, name: String?): Boolean = DrawableFactory.setViewImage(view, name)

        @JvmStatic
        fun setIcon(view: View?, name: String?, color: IconColor): Boolean =
            DrawableFactory.setViewImageWithStyle(view, name, color.style)

        @JvmStatic
        fun setIconWithColor(view: View?, name: String?, color: IconColor): Boolean = setIcon(view, name, color)

        @JvmStatic
        fun setImageIcon(view: View?, name: String?): Boolean = DrawableFactory.setViewImage(view, name)

        @JvmStatic
        fun applyIcon(view: View?, name: String?, color: IconColor): Boolean =
            DrawableFactory.setViewImageWithTint(view, name, color.style, 0)

        @JvmStatic
        fun applyIcon(view: View?, name: String?, color: IconColor, size: Int): Boolean =
            DrawableFactory.setViewImageWithTint(view, name, color.style, size)

        /** The icon drawn in color as seen in style (the screen's icon style). */
        @JvmStatic
        fun setColoredIcon(view: View?, name: String?, color: IconColor, style: IconStyle?): Boolean {
            if (view == null) return false
            val drawable = DrawableFactory.getTintedDrawable(name, style, 0, colorValue(color, style))
            if (view is android.widget.ImageView) view.setImageDrawable(drawable) else view.background = drawable
            return true
        }

        /** Puts the icon at the start of a button's text. */
        @JvmStatic
        fun setButtonIcon(button: TextView?, name: String?): Boolean =
            DrawableFactory.setCompoundDrawable(button, name, IconStyle.DEFAULT, 0, null)

        /** Forgets the rendered icons, so they are drawn again in the current theme. */
        @JvmStatic
        fun reset() {
            BitmapHolder.cache.clear()
        }

        private fun colorValue(color: IconColor, style: IconStyle?): Int = when (color) {
            IconColor.RED -> IconStyle.getRedColor(style)
            IconColor.ORANGE -> IconStyle.getOrangeColor(style)
            IconColor.GREEN -> IconStyle.getGreenColor(style)
            IconColor.BLUE, IconColor.TEAL -> IconStyle.getBlueColor(style)
            IconColor.GREY -> IconStyle.getGreyColor(style)
            else -> IconStyle.getAppbarColor(color.style)
        }
    }
}
