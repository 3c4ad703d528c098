/*
 * Callback given a view with its left, top, right and bottom coordinates.
 */
package com.seldezo.ui.viewevents

import android.view.View

interface ViewLayoutListener {
    fun onLayoutChanged(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    )
}
