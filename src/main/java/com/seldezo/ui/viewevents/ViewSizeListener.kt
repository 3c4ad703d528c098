/*
 * Callback given a view together with a width and a height.
 */
package com.seldezo.ui.viewevents

import android.view.View

interface ViewSizeListener {
    fun onSizeChanged(
        view: View,
        width: Int,
        height: Int,
    )
}
