/*
 * Receives permission results and ignores them; the shared instance serves callers that need a
 * listener but no reaction.
 */
package com.seldezo.ui

import com.seldezo.platform.permission.PermissionResultListener

/**
 * No-op listener.
 */

internal class NoOpContactListener : PermissionResultListener {
    override fun onResult(requestCode: Int, resultCode: Int) {
        // Do nothing
    }

    companion object {
        val instance = NoOpContactListener()
    }
}
