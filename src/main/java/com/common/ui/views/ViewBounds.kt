package com.common.ui.views

import android.graphics.Rect
import android.view.View

/**
 * The view's rectangle in screen coordinates (overlays live in separate windows, so only screen
 * coordinates can be compared), or null for no view or one that has not been laid out.
 */
fun getBounds(view: View?): Rect? {
    if (view == null || view.width <= 0 || view.height <= 0) return null
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
}
