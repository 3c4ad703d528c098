package com.seldezo.ui

import app.contacts.User
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.ProfilesRequest
import com.seldezo.client.core.RequestLoop
import app.picture.cache.Contact
import app.picture.cache.UserRecord
import com.seldezo.platform.PowerManagerImpl

/**
 * editedProfile starts as a clone of originalProfile, and edits reach the user only through
 * applyTo.
 */
abstract class UserProfileEditor {
    val user: User
    val client: ClientSession?
    val config: ConfigSet
    val originalProfile: UserRecord
    var editedProfile: UserRecord
        private set

    private var busy = false

    var isBusy: Boolean
        get() = busy
        set(value) {
            busy = value
        }

    constructor(user: User, client: ClientSession?, config: ConfigSet) {
        this.user = user
        this.client = client
        this.config = config
        originalProfile = (user.getProfile() as UserRecord)
        editedProfile = (originalProfile.clone() as UserRecord)
    }

    private fun reloadProfile() {
        client?.getAccount()?.credentials?.let { credentials ->
            user.updateHistory(credentials)
        }
        editedProfile = user.getProfile().clone() as UserRecord
    }

    /** A finished profile request: editedProfile is read again from the user. */
    fun reloadProfileFor() = reloadProfile()

    fun startSave(resultHandler: (ImportResult) -> Unit, progressHandler: () -> Unit) {
        // The profile is reloaded before the busy check, so even a refused save replaces
        // editedProfile.
        reloadProfile()
        if (busy || user.isReadOnly)
            return
        // A save starts only when a client exists and its login is pending.
        if (client == null || !client.isLoginPending)
            return
        // Set before the request starts, so a second startSave returns early while this one runs.
        busy = true
        progressHandler()
        val req: RequestLoop = ProfilesRequest(SeldezoBase.get().client, user.rawName, user.type, false)
        req.start(PowerManagerImpl.get().scheduler, UiDispatchTask(4, this, resultHandler))
    }

    fun applyTo(profile: Contact) {
        // Copies the given profile into editedProfile, then pushes the result to the user.
        profile.copyTo(editedProfile)
        user.updateHistory(editedProfile)
    }
}
