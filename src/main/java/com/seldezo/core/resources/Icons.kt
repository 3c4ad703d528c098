package com.seldezo.core.resources

import android.graphics.drawable.Drawable
import com.seldezo.core.icons.IconFactory

/** App icons by resource name. */
object Icons {
    @JvmStatic
    fun get(name: String?): Drawable? = IconFactory.getIcon(name)
}
