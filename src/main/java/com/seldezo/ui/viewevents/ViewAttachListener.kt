/*
 * Callbacks given the view when it is attached or detached.
 */
package com.seldezo.ui.viewevents

import android.view.View

interface ViewAttachListener {
    fun onViewAttached(view: View)

    fun onViewDetached(view: View)
}
