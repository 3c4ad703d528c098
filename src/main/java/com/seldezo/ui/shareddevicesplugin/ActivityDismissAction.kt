/*
 * Wraps an integer action code as a no-argument callback: code 0 closes the app through the
 * visible activity, and codes 1 and 2 do nothing.
 */
package com.seldezo.ui.shareddevicesplugin

import com.seldezo.ui.SeldezoActivity

class ActivityDismissAction(private val action: Int) : () -> Unit {

    companion object {
        val DISMISS = ActivityDismissAction(0)
        val NO_OP_FIRST = ActivityDismissAction(1)
        val NO_OP_SECOND = ActivityDismissAction(2)
    }

    override fun invoke() {
        when (action) {
            0 -> {
                SeldezoActivity.getVisibleActivity()?.exitApp()
            }
            1, 2 -> { }
            else -> throw NullPointerException()
        }
    }
}
