package com.seldezo.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import app.collections.StringUtils
import app.contacts.User
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.Logger
import com.seldezo.platform.MediaUtils
import com.seldezo.ui.profile.DefaultProfileUpdater
import java.lang.ref.WeakReference

/**
 * Edits the current user's profile and submits the changes.
 */
class ProfileEditor(
    user: User,
    client: ClientSession?,
    config: ConfigSet,
    context: SeldezoActivity,
) : UserProfileEditor(user, client, config) {

    /**
     * This is held weakly so the editor does not keep the activity alive. Callers return silently
     * once it has been collected.
     */
    val activityRef: WeakReference<SeldezoActivity> = WeakReference(context)

    internal var state: ImageSource? = null

    private var smallImage: ByteArray? = null

    var largeImage: ByteArray? = null
        private set

    var deleted = false
        private set

    var awaitingProfile = false

    var inProgress = false

    /**
     * Clears both pending images and the deleted flag.
     */
    internal fun clearPendingData() {
        synchronized(this) {
            smallImage = null
            largeImage = null
            deleted = false
        }
    }

    /**
     * Returns `true` when the contact list has no status text.
     */
    fun reloadProfile(): Boolean {
        val pending = SeldezoBase.get().client.contactList.fullName
        // A null status text and an empty one both count as true.
        return pending.isNullOrEmpty()
    }

    /**
     * Opens the change-password screen in mesh mode.
     */
    fun openChangePassword() {
        val activity = activityRef.get() ?: return
        val intent = Intent(activity, ChangePasswordActivity::class.java)
        intent.putExtra("mesh", true)
        try {
            // The request code is 37. A missing activity is ignored with no feedback.
            activity.startActivityForResult(intent, 37)
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    /**
     * Keeps the awaiting flag set only while [reloadProfile] still holds.
     */
    fun checkAwaitingProfile(): Boolean {
        if (awaitingProfile) {
            // Once this becomes false it stays false until the flag is set again.
            awaitingProfile = awaitingProfile && reloadProfile()
        }
        return awaitingProfile
    }

    /**
     * Clears both images and flags the picture as deleted.
     */
    fun markDeleted() {
        state = ImageSource.DELETED
        smallImage = null
        largeImage = null
        deleted = true
    }

    fun requestPasswordConfirmation(onError: (CharSequence?) -> Unit) {
        val activity = activityRef.get() ?: return
        ViewHelper.startImagePick(activity, ImagePickerCallback(this, onError), null, true)
    }

    /**
     * Sets both image buffers and clears the deleted flag.
     */
    fun setImages(largeImageBytes: ByteArray, smallImageBytes: ByteArray?) {
        largeImage = largeImageBytes
        smallImage = smallImageBytes
        deleted = false
    }

    /**
     * Corrects the profile name if needed and starts the asynchronous profile update.
     */
    fun submitProfile(resultHandler: (ImportResult) -> Unit) {
        // While a submit is pending this returns without calling resultHandler.
        if (inProgress) return
        val profileName = editedProfile.name ?: ""
        // The comparison ignores case and treats null names as empty. For example, "Bob" against
        // "bob" is kept, while "Rob" is replaced by user.rawName.
        if (StringUtils.compareIgnoreCase(profileName, user.rawName ?: "") != 0) {
            Logger.logWarning("Detected wrong profile name (" + editedProfile.name + " / " + user.rawName + ")")
            editedProfile.setName(user.rawName)
        }
        // An empty name is only logged and is still submitted.
        if (MediaUtils.isEmpty(editedProfile.name)) {
            AppLog.logEvent("Detected empty profile name", "entry", "Detected empty profile name", null)
        }
        // This is set before the update starts, so repeat calls are blocked until ProfileSubmitCallback
        // clears it.
        inProgress = true
        ImageSourceStats.report(state, config.analytics)
        DefaultProfileUpdater.updateAsync(editedProfile, largeImage, smallImage, null, deleted, false, ProfileSubmitCallback(this, resultHandler))
    }

}
