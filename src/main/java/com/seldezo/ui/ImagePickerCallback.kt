/*
 * Drives the profile picture picker for a ProfileEditor. It reports one item, the delete entry,
 * when the original profile has an undeleted picture or a large image is held; otherwise it
 * reports none. A picked image becomes two square JPEG byte arrays stored in ProfileImageStore.
 * Errors and titles go out through refreshRunner.
 */
package com.seldezo.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils

class ImagePickerCallback internal constructor(
    private val profileWindow : ProfileEditor,
    private val refreshRunner : (CharSequence?) -> Unit
) : ActivityHost {

    override fun getActivity(): Activity?
        = profileWindow.activityRef.get() as SeldezoActivity?

    override fun getCount(): Int
        = if (!MediaUtils.isEmpty(profileWindow.originalProfile.picture) && !profileWindow.deleted || profileWindow.largeImage != null) 1 else 0

    override fun getIcon(index: Int): Drawable?
        = ImageLoader.get().loadDrawable("ic_delete")

    override fun getLabel(index: Int): CharSequence?
        = AppGlobals.getDeviceInfo().formatName("delete_picture")

    override fun getSelection(): PhotoSource
        = PhotoSource.ALL_CAMERA

    override fun getPosition(): Int
        = 960

    override fun getTitle(): CharSequence?
        = AppGlobals.getDeviceInfo().formatName("select_image")

    override fun refresh()
        = Unit

    override fun sendImage(image: Bitmap?, fromCamera: Boolean, date: Long): Boolean {
        AppLog.logInfo("(PROFILE) onImage() callback", "entry", "(PROFILE) onImage() callback")
        // Always returns true, including for a null image or a failed resize.
        if (image == null) return true
            profileWindow.state = if (fromCamera) ImageSource.FROM_CAMERA else ImageSource.FROM_LIBRARY
            // The square crop replaces the source. The source is recycled only when cropToSquare
            // returned a different bitmap.
            val cropped = MediaUtils.cropToSquare(image).apply {
                if (this !== image)
                    image.recycle()
            }
            var large : ByteArray? = null
            // The large copy is scaled with 640 and compressed. Any scaled bitmap other than the
            // crop is recycled right after compression.
            MediaUtils.scaleDown(cropped, 640, true)?.let {
                large = MediaUtils.compressToJpeg(it, 153_600)
                if (it !== cropped) {
                    it.recycle()
                }
            }
            // A null result from scaling or compression shows the resize error and stops before
            // anything is stored.
            if (large == null) {
                refreshRunner(AppGlobals.getDeviceInfo().formatName("profile_error_picture_resize"))
                return true
            }
            var medium : ByteArray? = null
            MediaUtils.scaleDown(cropped, 160, true)?.let {
                medium = MediaUtils.compressToJpeg(it, 20_480)
                if (it != cropped) {
                    it.recycle()
                }
            }
            // On success cropped is recycled, then both arrays are stored together by one setImage
            // call.
            if (medium == null) {
                refreshRunner(AppGlobals.getDeviceInfo().formatName("profile_error_picture_resize"))
                return true
            } else
                cropped.recycle()
            ProfileImageStore.setImage(large, medium)
        return true
    }

    override fun setMode(mode: Int) {
        when(mode) {
            // item 0 deletes the picture
            0 -> ProfileImageStore.clearImage()
        }
    }

    override fun setTitle(text: CharSequence)
        = refreshRunner(text)

    override fun handleEvent(event: Event): Boolean
        = false

    override fun isActive(): Boolean
        = false

    override fun isVisible(): Boolean
        = true

}
