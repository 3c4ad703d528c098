/*
 * Turns a profile update result into SUCCESS or FAILURE for the editor's callback, and clears
 * inProgress on every path so submitProfile can run again.
 */
package com.seldezo.ui

import app.picture.cache.Contact
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ProfileUpdateListener

/**
 * Receives the outcome of [ProfileEditor.submitProfile] and reports it to [callback].
 */
class ProfileSubmitCallback(
    private val owner: ProfileEditor,
    private val callback: (ImportResult) -> Unit,
) : ProfileUpdateListener, com.seldezo.client.core.ProfileUpdateCallback {

    override fun onResult(result: Contact?) {
        owner.inProgress = false
        if (result == null) {
            onComplete()
            return
        }
        owner.applyTo(result)
        // A contact whose name differs from the user's raw name counts as failure, even though
        // applyTo has already copied it.
        if (result.name != owner.user.rawName) {
            onComplete()
            return
        }
        owner.clearPendingData()
        callback(ImportResult.SUCCESS)
        val client = SeldezoBase.get().client
        client.runOnSession {
            ClientSession.syncProfile(client)
        }
    }

    override fun onComplete() {
        owner.inProgress = false
        owner.clearPendingData()
        callback(ImportResult.FAILURE)
    }
}
