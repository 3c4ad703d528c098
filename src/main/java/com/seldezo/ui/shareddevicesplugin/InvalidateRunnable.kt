/*
 * Runs StartShiftProfile.invalidate() as a postable Runnable.
 */
package com.seldezo.ui.shareddevicesplugin

internal class InvalidateRunnable(private val profile: StartShiftProfile) : Runnable {
    override fun run() {
        profile.invalidate()
    }
}
