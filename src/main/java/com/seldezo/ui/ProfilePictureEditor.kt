/*
 * Holds the pending picture and name edits of the profile screen and saves them. selectPicture
 * opens the image picker with a ProfilePictureCallback, which scales the chosen bitmap into a
 * large and a small compressed copy and passes them to ProfilePicture.save; its one extra option
 * deletes the picture. savePicture sends the edited profile, the pending byte arrays and the
 * delete flag to DefaultProfileUpdater, and the requested flag blocks a second save while one is
 * running. The activity is held weakly, so actions that need it return early once it is gone.
 */
package com.seldezo.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.Log
import com.seldezo.client.core.analytics.ProfilePictureChangedEvent
import com.seldezo.client.core.ProfileUpdateCallback
import com.seldezo.core.icons.IconFactory
import com.seldezo.platform.AppServices
import com.seldezo.platform.TextUtils
import com.seldezo.ui.profile.DefaultProfileUpdater
import com.seldezo.client.accounts.AccountImpl
import lib.core.analytics.ChangeSource
import lib.core.analytics.PictureSource
import app.contacts.User
import app.picture.cache.Contact
import lib.core.events.AppEvent
import app.picture.cache.UserRecord
import lib.core.util.StringCompare
import java.lang.ref.WeakReference

/**
 * Actions:
 * - Changing the user picture.
 * - Updating the user display name.
 */
class ProfilePictureEditor(
    user: User,
    client: ClientSession?,
    config: ConfigSet,
    activity: SeldezoActivity?
) : UserProfileEditor(user, client, config) {

    /**
     * get() returns null once the activity has been collected, and each caller below then returns
     * without acting.
     */
    val ref: WeakReference<SeldezoActivity> = WeakReference(activity)

    // Stays set only while the profile name is still empty
    var nameCheckPending = false
        get() {
            // Once the name is found non-empty the flag clears and stays false; only assigning
            // true again restarts the check.
            if (field) {
                field = field && isProfileNameEmpty()
            }
            return field
        }

    /**
     * True from the start of savePicture until the update callback answers; while it is true,
     * savePicture returns at once.
     */
    var requested: Boolean = false

    /**
     * Where the pending picture came from, reported in the analytics event on save; it stays null
     * until a picture is picked or deleted.
     */
    private var pictureSource: PictureSource? = null

    /**
     * Edit mode of the profile screen: the menu's edit item sets it, save, back and home clear it.
     */
    private var editing = false

    fun isEditing(): Boolean = editing

    fun setEditing(value: Boolean) {
        editing = value
    }

    /**
     * The display name can be edited unless the user is read-only, the same condition that lets
     * a save start.
     */
    fun canEditName(): Boolean = !user.isReadOnly

    /**
     * The signed-in account's credentials, or null when there is no client or no account.
     */
    val account: UserRecord?
        get() {
            var profile: UserRecord? = null
            val client: ClientSession? = this.client
            if (client != null) {
                val current: AccountImpl? = client.getAccount()
                if (current != null) {
                    profile = current.credentials
                }
            }
            return profile
        }


    var smallImage: ByteArray? = null
    var largeImage: ByteArray? = null
    /**
     * True after markPictureDeleted, until new pictures are set or a save finishes; it is passed
     * to the updater as the delete flag.
     */
    var pictureDeleted: Boolean = false
        private set


    fun isProfileNameEmpty(): Boolean {
        val client: ClientSession = SeldezoBase.get().client
        val sequence: CharSequence? = client.getOwnProfile().getDisplayName()
        if (sequence != null) {
            if (sequence.length == 0) {
                return true
            }
            return false
        }
        return true
    }

    fun openChangePassword() {
        val activity: SeldezoActivity = this.ref.get() ?: return
        val intent = Intent(activity, ChangePasswordActivity::class.java)
        // Request code 37 comes back in the activity's result callback; if no activity can handle
        // the intent, the exception is ignored.
        intent.putExtra("mesh", true)
        try {
            activity.startActivityForResult(intent, 37)
        } catch (e: ActivityNotFoundException) {
        }

    }

    /**
     * Clears the pending bytes and records DELETED as the source that the next save reports.
     */
    fun markPictureDeleted() {
        this.pictureSource = PictureSource.DELETED
        this.smallImage = null
        this.largeImage = null
        this.pictureDeleted = true
    }

    /**
     * Unlike the other setters this is synchronized; it runs from the update callback after a save
     * ends, whether it succeeded or failed.
     */
    @Synchronized
    private fun clearPendingPictures() {
        this.smallImage = null
        this.largeImage = null
        this.pictureDeleted = false
    }

    fun selectPicture(onError: (CharSequence) -> Unit) {
        val activity: SeldezoActivity = this.ref.get() ?: return
        ListViewHelper.showImagePicker(
            activity,
            ProfilePictureCallback(onError, this),
            null,
            true
        )
    }

    /**
     * A newly picked picture cancels any pending delete.
     */
    fun setPictures(largeImageBytes: ByteArray, smallPicture: ByteArray?) {
        this.largeImage = largeImageBytes
        this.smallImage = smallPicture
        this.pictureDeleted = false
    }

    fun savePicture(resultHandler: (ImportResult) -> Unit) {
        if (this.requested) {
            return
        }
        // If the edited name differs from the user's name, the mismatch is logged and the name is
        // reset, so a save never changes it; for example, edited "Ann" with user "Anna" is sent as
        // "Anna".
        val t: String = this.editedProfile.name ?: ""
        if (StringCompare.compare(t, this.user.name ?: "") != 0) {
            val b: StringBuilder = StringBuilder("Detected wrong profile name (")
                .append(this.editedProfile.name)
                .append(" / ")
                .append(this.user.name)
                .append(')')
            Log.error(b.toString())
            this.editedProfile.setName(this.user.name)
        }
        // An empty name is only logged, and the save still goes ahead.
        if (TextUtils.isEmpty(this.editedProfile.name)) {
            Log.error("Detected empty profile name")
        }
        // Set before the analytics call and the async update, so a second call during the update
        // is ignored.
        this.requested = true
        Analytics.getInstance().track(
            ProfilePictureChangedEvent(this.pictureSource, this.originalProfile.hasPicture(), ChangeSource.FROM_PROFILE)
        )
        val callback = object : ProfileUpdateCallback {
            // onComplete is also the failure path: it frees the save lock, clears the pending
            // pictures and reports FAILURE.
            override fun onComplete() {
                this@ProfilePictureEditor.requested = false
                clearPendingPictures()
                resultHandler.invoke(ImportResult.FAILURE)
            }

            override fun onResult(profile: Contact?) {
                this@ProfilePictureEditor.requested = false
                // A null profile, or one whose name still differs from the user's after applyTo,
                // is treated as a failure through onComplete.
                if (profile == null) {
                    this.onComplete()
                    return
                }
                this@ProfilePictureEditor.applyTo(profile)
                if (profile.name != this@ProfilePictureEditor.user.name) {
                    this.onComplete()
                    return
                }
                // On success the pending pictures are cleared, SUCCESS is reported and a profile
                // sync is queued on the client session.
                clearPendingPictures()
                resultHandler.invoke(ImportResult.SUCCESS)
                val client: ClientSession = SeldezoBase.get().client
                client.runOnSession { ClientSession.syncProfile(client) }
            }
        }
        // The byte arrays and the delete flag are taken as they are at call time, so later
        // reassignment of these fields does not change this request.
        DefaultProfileUpdater.updateAsync(this.editedProfile, this.largeImage, this.smallImage, null, this.pictureDeleted, false, callback)
    }

    /**
     * Connects the image picker to the editor: it supplies the title, size limit and source type,
     * and sends picked images and errors back.
     */
    class ProfilePictureCallback internal constructor(
        private val errorHandler: (CharSequence) -> Unit,
        private val editor: ProfilePictureEditor
    ) : ListViewHelper.ImageSourceCallback {

        val isEnabled: Boolean
            get() {
                return true
            }


        val isCancelable: Boolean
            get() {
                return false
            }


        override fun getActivity(): Activity?
            {
                return this.editor.ref.get()
            }


        override fun getTitle(): CharSequence
            {
                return AppServices.getLocalizer().getString("select_image")
            }


        override fun getMaxImageSize(): Int
            {
                return 960
            }


        override fun getType(): PhotoSource
            {
                return PhotoSource.ALL_CAMERA
            }


        /**
         * Offers the single delete option when there is something to delete: a saved picture not
         * marked deleted, or a pending large image. With no saved picture and nothing picked it
         * returns 0.
         */
        override fun getExtraOptionCount(): Int
            {
                if ((!TextUtils.isEmpty(this.editor.originalProfile.getPicture()) && !this.editor.pictureDeleted) ||
                    this.editor.largeImage != null
                ) {
                    return 1
                }
                return 0
            }


        fun onEvent(event: AppEvent): Boolean {
            return false
        }

        fun onCancel() {
        }

        override fun showError(text: CharSequence) {
            this.errorHandler.invoke(text)
        }

        override fun onExtraOptionSelected(selectedOption: Int) {
            // Only option 0, the delete entry, acts.
            if (selectedOption != 0) {
                return
            }
            ProfilePicture.delete()
        }

        override fun getExtraOptionIcon(option: Int): Drawable? {
            return IconFactory.getDrawable("ic_delete")
        }

        override fun getExtraOptionTitle(option: Int): CharSequence {
            return AppServices.getLocalizer().getString("delete_picture")
        }

        /**
         * Always returns true, and failures go through the error handler instead. A null bitmap is
         * ignored without any message, and each later null result stops with the resize error.
         */
        override fun onImagePicked(data: Bitmap?, fromCamera: Boolean, fileSize: Long): Boolean {
            Log.info("(PROFILE) onImage() callback")
            if (data == null) {
                return true
            }
            // The source is recorded before scaling, so it is set even if scaling later fails.
            this.editor.pictureSource = if (fromCamera) PictureSource.FROM_CAMERA else PictureSource.FROM_LIBRARY
            val resizedImage: Bitmap? = TextUtils.prepareBitmap(data)
            if (resizedImage == null) {
                this.errorHandler.invoke(
                    AppServices.getLocalizer().getString("profile_error_picture_resize")
                )
                return true
            }
            try {
                var largeImage: ByteArray?
                val resized: Bitmap? = TextUtils.scaleBitmap(resizedImage, PROFILE_LARGE_PICTURE_SIZE, true)
                largeImage = if (resized != null) {
                    TextUtils.compressBitmap(resized, PROFILE_LARGE_PICTURE_DATA_MAX)
                } else {
                    null
                }
                // The scaler may return its input, so only a distinct bitmap is recycled here;
                // this keeps resizedImage usable for the small copy.
                if (resized != resizedImage) {
                    resized?.recycle()
                }
                if (largeImage == null) {
                    this.errorHandler.invoke(
                        AppServices.getLocalizer().getString("profile_error_picture_resize")
                    )
                    return true
                }
                var smallImage: ByteArray?
                val smallResized: Bitmap? = TextUtils.scaleBitmap(resizedImage, PROFILE_SMALL_PICTURE_SIZE, true)
                smallImage = if (smallResized != null) {
                    TextUtils.compressBitmap(smallResized, PROFILE_SMALL_PICTURE_DATA_MAX)
                } else {
                    null
                }
                if (smallResized != resizedImage) {
                    smallResized?.recycle()
                }
                if (smallImage == null) {
                    this.errorHandler.invoke(
                        AppServices.getLocalizer().getString("profile_error_picture_resize")
                    )
                    return true
                }
                ProfilePicture.save(largeImage, smallImage)
            } finally {
                // The prepared bitmap is recycled on every exit path, unless it is the caller's
                // own bitmap.
                if (resizedImage != data) {
                    resizedImage.recycle()
                }
            }
            return true
        }

    }

    companion object {
            /**
             * Sizes passed to scaleBitmap and data limits passed to compressBitmap for the large
             * and the small picture.
             */
            const val PROFILE_LARGE_PICTURE_SIZE: Int = 640
            const val PROFILE_LARGE_PICTURE_DATA_MAX: Int = 150 * 1024
            const val PROFILE_SMALL_PICTURE_SIZE: Int = 160
            const val PROFILE_SMALL_PICTURE_DATA_MAX: Int = 20 * 1024
    }

}
