/*
 * Applies an observed Boolean to a view's visibility or enabled state, chosen by kind.
 */
package com.seldezo.ui.viewmodel

import android.view.View
import androidx.lifecycle.Observer

/**
 * LiveData boolean value binder.
 */
internal class ViewBooleanBinder(
    private val kind: Int,
    private val target: Any
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Any other kind leaves the target unchanged.
        when (kind) {
            // False uses GONE, so the view also gives up its layout space.
            0 -> (target as View).visibility =
                (if (value) View.VISIBLE else View.GONE)
            1 -> (target as View).isEnabled = value
        }
    }
}
