/*
 * Observer of a Boolean that drives one view by kind. Kinds 0 and 1 show or hide a TextView with
 * GONE, 2 does the same for any View, and 3 sets isEnabled.
 */
package com.seldezo.ui.settings

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

internal class ViewUpdateObserver(
    val kind: Int,
    val target: Any,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A null value fails this cast. Any kind outside 0 to 3 throws NullPointerException on the
        // first change.
        val visible = value as Boolean
        when (kind) {
            0, 1 ->
                (target as TextView).visibility = if (visible) View.VISIBLE else View.GONE
            2 ->
                (target as View).visibility = if (visible) View.VISIBLE else View.GONE
            3 ->
                (target as View).isEnabled = visible
            else ->
                throw NullPointerException()
        }
    }
}
