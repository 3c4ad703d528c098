/*
 * Adapts a StartShiftProfile to ActivityHost for the profile picture. It offers one delete entry
 * only while the profile holds a circle bitmap. Choosing that entry through setMode recycles and
 * drops the bitmap and invalidates the profile. sendImage crops a picked image to a square and
 * hands the result to every bitmap change listener, and the remaining members return fixed values
 * or do nothing.
 */
package com.seldezo.ui.shareddevicesplugin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import com.seldezo.ui.ActivityHost
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.PhotoSource
import com.seldezo.ui.SeldezoActivity

class ImagePickerHost internal constructor(private val profile: StartShiftProfile) : ActivityHost {

    override fun getCount(): Int {
        // The single entry exists only while a picture is set, so getIcon and getLabel ignore
        // their index.
        return if (profile.circleBitmap == null) 0 else 1
    }

    override fun getPosition(): Int {
        return 960
    }

    override fun getSelection(): PhotoSource {
        return PhotoSource.ALL_CAMERA
    }

    override fun getIcon(i: Int): Drawable {
        return ImageLoaderFacade.loadDrawable("ic_delete")!!
    }

    override fun getLabel(i: Int): CharSequence {
        return AppGlobals.getDeviceInfo().getString("delete_picture")
    }

    override fun isBusy(): Boolean {
        return true
    }

    override fun isVisible(): Boolean {
        return true
    }

    override fun setMode(i: Int) {
        // Recycles before dropping the reference so the bitmap's pixel memory is released now; the
        // mode argument is ignored.
        profile.circleBitmap?.recycle()
        profile.circleBitmap = null
        profile.invalidate()
    }

    override fun sendImage(bitmap: Bitmap, fromCamera: Boolean, timestamp: Long): Boolean {
        val square = MediaUtils.cropToSquare(bitmap)
        // The source is no longer needed once a separate square copy exists
        if (square != bitmap) {
            bitmap.recycle()
        }
        val copy = Bitmap.createBitmap(square)
        // Every listener receives the same bitmap instance.
        for (listener in profile.bitmapChangeListeners) {
            listener.onBitmapChange(copy)
        }
        return true
    }

    override fun isActive(): Boolean {
        return false
    }

    override fun getActivity(): Activity {
        // This cast fails unless the profile was created with a SeldezoActivity context.
        return profile.context as SeldezoActivity
    }

    override fun refresh() {
    }

    override fun handleEvent(event: Event): Boolean {
        return false
    }

    override fun getTitle(): CharSequence {
        return AppGlobals.getDeviceInfo().getString("select_image")
    }

    override fun setTitle(text: CharSequence) {
    }
}
