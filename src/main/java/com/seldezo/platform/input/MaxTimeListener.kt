/*
 * Sets timedOut on the owning timer whenever the observed config changes, so the timer recomputes
 * its delay.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.ConfigObserver

class MaxTimeListener(private val owner: HeadsetFailSafeTimer) : ConfigObserver {
    override fun onChanged() {
        synchronized(this) {
            owner.timedOut = true
        }
    }
}
