/*
 * Handles completion of a remote config fetch. On success it activates the fetched values on the
 * owner's remoteConfig and then reports true to the callback; otherwise it reports false.
 */
package com.seldezo.platform

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

private class RemoteConfigFetchListener(
    private val owner: RemoteConfigManager,
    private val callback: FlagListener?
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        val success = task.isComplete && task.isSuccessful
        if (success) {
            // If remoteConfig is null, activation is skipped, but the callback still hears true.
            owner.remoteConfig?.activateFetched()
            callback?.onStateChanged(true)
        } else {
            callback?.onStateChanged(false)
        }
    }
}
