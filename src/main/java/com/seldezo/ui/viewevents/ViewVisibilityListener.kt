/*
 * Callback given only the view, with no visibility value passed.
 */
package com.seldezo.ui.viewevents

import android.view.View

interface ViewVisibilityListener {
    fun onVisibilityChanged(view: View)
}
