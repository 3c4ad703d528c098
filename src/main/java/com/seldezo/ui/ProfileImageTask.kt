package com.seldezo.ui

import com.seldezo.platform.ServiceLocator

internal class ProfileImageTask(private val activity: MeshUserProfileActivity) : Runnable {

    override fun run() {
        if (!activity.isAlive) {
            return
        }
        // Preparation runs under the lock of the activity's profile editor; skipped once
        // the activity is dead.
        synchronized(activity.getHelper()) {
            activity.onSearchPrepared()
        }
        ServiceLocator.getLogger().logEvent("(PROFILE) Processed new image")
    }
}
