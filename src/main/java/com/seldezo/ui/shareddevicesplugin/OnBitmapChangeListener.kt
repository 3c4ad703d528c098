package com.seldezo.ui.shareddevicesplugin

import android.graphics.Bitmap

// notified when the profile bitmap changes
interface OnBitmapChangeListener {
    /**
     * The bitmap parameter is nullable, so handlers must accept null.
     */
    fun onBitmapChange(bitmap: Bitmap?)
}
