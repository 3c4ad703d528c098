/*
 * Gives Java callers static access to FontScale and to its applyFontScale.
 */
package com.seldezo.ui.fontscale

import android.content.Context

object FontScaleHelper {

    @JvmField
    val fontScale = FontScale

    @JvmStatic
    fun applyFontScale(context: Context): Float {
        return  FontScale.applyFontScale(context)
    }
}
