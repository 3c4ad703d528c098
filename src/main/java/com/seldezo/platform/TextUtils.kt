package com.seldezo.platform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import app.collections.LongValue

/**
 * Text, image and storage helpers. The image and storage work is done by [Strings]; the text
 * helpers are small enough to stand here.
 */
object TextUtils {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = Strings.isEmpty(str)

    @JvmStatic
    fun isNullOrEmpty(str: CharSequence?): Boolean = Strings.isEmpty(str)

    @JvmStatic
    fun nullIfEmpty(str: CharSequence?): CharSequence? = Strings.nullIfEmpty(str)

    /** The same for a String, kept a String. */
    @JvmStatic
    fun nullIfEmpty(str: String?): String? = if (str.isNullOrEmpty()) null else str

    @JvmStatic
    fun emptyIfNull(str: String?): String = str ?: ""

    @JvmStatic
    fun orEmpty(str: String?): String = str ?: ""

    /** The text without surrounding blanks, or null when nothing is left. */
    @JvmStatic
    fun trimOrNull(str: String?): String? {
        val trimmed = str?.trim() ?: return null
        return if (trimmed.isEmpty()) null else trimmed
    }

    /** The name part of a contact key; a missing name gives an empty part. */
    @JvmStatic
    fun prepareName(name: String?): String = name ?: ""

    @JvmStatic
    fun toUpperCaseLexicographically(str: CharSequence?): String? = Strings.upperCase(str)

    /** A short text for an exception in the log: its class and message. */
    @JvmStatic
    fun errorText(t: Throwable?): String {
        if (t == null) return ""
        val message = t.message
        return if (message.isNullOrEmpty()) t.javaClass.simpleName else t.javaClass.simpleName + ": " + message
    }

    // ---- images

    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap?, maxSize: Int, filter: Boolean): Bitmap? = Strings.scaleDown(bitmap, maxSize, filter)

    @JvmStatic
    fun compressBitmap(bitmap: Bitmap?, maxBytes: Int): ByteArray? = Strings.compressToJpeg(bitmap, maxBytes)

    @JvmStatic
    fun compressJpeg(bitmap: Bitmap?, maxBytes: Int): ByteArray? = Strings.compressToJpeg(bitmap, maxBytes)

    /** Loads the image at uri, scaled down so that it fits maxSize. */
    @JvmStatic
    fun decodeImage(uri: Uri?, maxSize: Int): Bitmap? = Strings.loadDownscaledBitmap(uri, maxSize)

    @JvmStatic
    fun getExifMatrix(uri: Uri?, exif: LongValue?): Matrix? = Strings.getExifMatrix(uri, exif)

    /** The square centre of a picture, the shape profile pictures are kept in. */
    @JvmStatic
    fun prepareBitmap(bitmap: Bitmap?): Bitmap? = Strings.cropToSquare(bitmap)

    @JvmStatic
    fun fitSize(width: Int, height: Int, size: Int): Int = Strings.computeScaledSize(width, height, size)

    @JvmStatic
    fun copy(data: ByteArray?): ByteArray? = data?.copyOf()

    @JvmStatic
    fun saveToGallery(context: Context?, uri: Uri?, mimeType: String?, takenAt: Long): String? =
        Strings.storeImageFromUri(context, uri, mimeType, takenAt)

    // ---- screen

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = Strings.getOrientedWidth(context)

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = Strings.getOrientedHeight(context)

    /** The longer side of the screen in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context?): Int = Math.max(Strings.getOrientedWidth(context), Strings.getOrientedHeight(context))

    // ---- storage

    @JvmStatic
    fun isStorageMounted(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    @JvmStatic
    fun isStorageAvailable(): Boolean = Strings.isExternalStorageAvailable()
}
