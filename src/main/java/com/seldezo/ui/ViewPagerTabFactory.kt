/*
 * Inflates a pager tab and sets up its icon. With a positive resource id, it sets the image and
 * equal left and right margins given in dp. It can also show or hide the icon to match.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import net.beltator.R

object ViewPagerTabFactory {

    @JvmStatic
    @SuppressLint("InflateParams")
    fun createTab(context: Context, iconResId: Int, iconMargin: Int, updateVisibility: Boolean): ViewPagerTabView {
        // The layout is inflated without a parent, and its root must be a ViewPagerTabView or the
        // cast throws.
        val tab = LayoutInflater.from(context).inflate(R.layout.view_pager_tab, null) as ViewPagerTabView
        val icon = tab.findViewById<ImageView>(R.id.icon)
        // Ids of zero or less leave the icon's image and margins as inflated.
        if (iconResId > 0) {
            icon.setImageResource(iconResId)
            val lp = icon.layoutParams as LinearLayout.LayoutParams
            // Converts dp to pixels and truncates; for example 8 dp at density 2.0 gives 16 px.
            lp.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconMargin.toFloat(), context.resources.displayMetrics).toInt()
            lp.leftMargin = lp.rightMargin
        }
        if (updateVisibility) {
            val visible = iconResId > 0
            // Visibility is written only when it differs from the wanted state.
            if (icon.visibility != View.VISIBLE && visible) {
                icon.visibility = View.VISIBLE
            } else if (icon.visibility != View.GONE && !visible) {
                icon.visibility = View.GONE
            }
        }
        return tab
    }
}
