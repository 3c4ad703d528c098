package com.seldezo.platform

import app.collections.ProgressCallback

/**
 * The retry timer of a headset lookup that found no headset: when it ends, the lookup starts
 * again.
 */
internal class SessionTimeoutListener(private val owner: HeadsetServiceListener) : ProgressCallback {
    override fun onUpdate(id: Long) {
        val manager = owner.manager
        manager.retryTaskId = 0L
        manager.beginConnect(false)
    }
}
