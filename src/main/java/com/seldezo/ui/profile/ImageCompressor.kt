/*
 * Compresses a bitmap into a byte array at either a small or a large size.
 */
package com.seldezo.ui.profile

import android.graphics.Bitmap

interface ImageCompressor {

    fun compressSmall(bitmap: Bitmap) : ByteArray

    fun compressLarge(bitmap: Bitmap) : ByteArray
}
