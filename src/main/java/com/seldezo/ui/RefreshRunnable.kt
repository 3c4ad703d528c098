/*
 * Re-runs InviteView's visibility check for one view when posted.
 */
package com.seldezo.ui

internal class RefreshRunnable (private val view: InviteView) : Runnable {
    override fun run() {
        InviteView.refresh(view)
    }
}
