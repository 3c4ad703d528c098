/*
 * Builds one view pager tab from its layout. It sets the icon and its side margins, and can adjust
 * the icon view's visibility to match whether an icon was given.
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

object ViewPagerTabInflater {

    /**
     * Inflates view pager tab layout from XML.
     * @return Tab view with icon.
     */
    @JvmStatic
    @SuppressLint("InflateParams")
    fun inflateTab(context: Context, icon: Int, margin: Int, hideIcons: Boolean): ViewPagerTabView {
        val inflatedView: View = LayoutInflater.from(context).inflate(R.layout.view_pager_tab, null)
        val view: ViewPagerTabView = inflatedView as ViewPagerTabView
        val imageView: ImageView = view.findViewById(R.id.icon)
        // Icon ids of 0 or below mean no icon, so the image and margins stay as the layout set
        // them.
        if (icon > 0) {
            imageView.setImageResource(icon)
            // margin is in dp and is truncated to pixels; for example, 10 dp at density 2.625 is
            // 26.25, which becomes 26 px.
            val res: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                margin.toFloat(),
                context.getResources().getDisplayMetrics()
            ).toInt()
            val params: LinearLayout.LayoutParams = imageView.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = res
            params.rightMargin = res
        }
        // With hideIcons, visibility follows the icon: visible (0) with an icon, GONE (8) without
        // one. Without hideIcons the layout's visibility is kept.
        if (hideIcons) {
            val iconsVisible: Boolean = icon > 0
            if (imageView.visibility != 0 && iconsVisible) {
                imageView.visibility = 0
            } else if (!(imageView.visibility == 8) && !iconsVisible) {
                imageView.visibility = 8
            }
        }
        return view
    }
}
