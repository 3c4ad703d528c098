/*
 * Shares one process-wide bitmap, volatile so threads see the latest, alongside a static cache.
 */
package com.seldezo.ui

import android.graphics.Bitmap

class BitmapHolder {
    companion object {
        @JvmStatic
        internal val cache = BitmapCache()
        @JvmStatic
        @Volatile
        var bitmap: Bitmap? = null
    }
}
