package com.seldezo.platform

import android.content.Intent

/**
 * What a launch of the app left for the service's start: a pending action (an intent that signs
 * in by itself, such as an invitation or a channel link) takes the place of the automatic sign-in
 * until it is cleared.
 */
class LaunchState {
    @Volatile
    private var pendingAction: Intent? = null

    fun getPendingAction(): Intent? = pendingAction

    fun setPendingAction(action: Intent?) {
        pendingAction = action
    }
}
