package com.seldezo.platform

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.Closeable
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Text, bitmap and storage helpers under the name most callers import. The work is done by
 * [Strings], which holds the same helpers; this object only forwards to it.
 */
object MediaUtils {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = Strings.isEmpty(str)

    @JvmStatic
    fun nullIfEmpty(str: CharSequence?): CharSequence? = Strings.nullIfEmpty(str)

    /** An empty text becomes null; anything else comes back as it was. */
    @JvmStatic
    fun normalize(str: CharSequence?): CharSequence? = Strings.nullIfEmpty(str)

    @JvmStatic
    fun lowerCase(str: CharSequence?): String? = Strings.lowerCase(str)

    @JvmStatic
    fun toLowerCase(str: CharSequence?): String? = Strings.lowerCase(str)

    @JvmStatic
    fun upperCase(str: CharSequence?): String? = Strings.upperCase(str)

    @JvmStatic
    fun toUpperCase(str: CharSequence?): String? = Strings.upperCase(str)

    @JvmStatic
    fun getOrientedHeight(context: Context?): Int = Strings.getOrientedHeight(context)

    @JvmStatic
    fun getOrientedWidth(context: Context?): Int = Strings.getOrientedWidth(context)

    /** The centred square of bitmap (the same instance when it is square already). */
    @JvmStatic
    fun cropToSquare(bitmap: Bitmap): Bitmap = Strings.cropToSquare(bitmap)!!

    @JvmStatic
    fun scaleDown(bitmap: Bitmap?, maxSize: Int, filter: Boolean): Bitmap? = Strings.scaleDown(bitmap, maxSize, filter)

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = Strings.clamp(value, min, max)

    @JvmStatic
    fun computeScaledSize(width: Int, height: Int, size: Int): Int = Strings.computeScaledSize(width, height, size)

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) = Strings.closeQuietly(closeable)

    @JvmStatic
    fun compressToJpeg(bitmap: Bitmap?, maxBytes: Int): ByteArray? = Strings.compressToJpeg(bitmap, maxBytes)

    @JvmStatic
    fun isExternalStorageAvailable(): Boolean = Strings.isExternalStorageAvailable()

    /** History can be kept only where the storage gives a history folder. */
    @JvmStatic
    fun isHistoryAvailable(): Boolean = historyPath != null

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun openInputStream(uri: Uri?): InputStream? = Strings.openInputStream(uri)

    @JvmStatic
    fun formatDouble(number: Double, decimalPlaces: Int): String = Strings.formatDouble(number, decimalPlaces)

    @JvmStatic
    fun formatCompactCount(count: Int): String = Strings.formatCompactCount(count)

    @JvmStatic
    fun storeBitmap(context: Context?, bitmap: Bitmap?, takenAt: Long): String? = Strings.storeBitmap(context, bitmap, takenAt)
}
