package com.seldezo.platform

import android.content.Context
import android.content.Intent
import com.seldezo.client.core.ClientSession
import com.seldezo.ui.ProxyActivity

/**
 * Decides what the service's start does when the server has announced an app update: the update
 * screen opens (once per service life, until [reset]) and the automatic sign-in waits.
 */
class LaunchHandler private constructor() {

    @Volatile
    private var updateShown = false

    /** Returns true when an update is available; the caller then skips the automatic sign-in. */
    fun handleLaunch(context: Context, client: ClientSession): Boolean {
        if (client.getUpdates().getAvailableUpdate() == null) {
            return false
        }
        if (!updateShown) {
            updateShown = true
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(context.packageName, ProxyActivity::class.java.name)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("com.seldezo.fromUpdate", true)
            context.startActivity(intent)
        }
        return true
    }

    /** Lets the next service start show the update screen again. */
    fun reset() {
        updateShown = false
    }

    companion object {
        private val instance: Lazy<LaunchHandler> = lazy { LaunchHandler() }

        @JvmStatic
        fun lazyInstance(): Lazy<LaunchHandler> = instance
    }
}
