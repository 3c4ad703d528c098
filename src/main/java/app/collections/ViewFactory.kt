/*
 * Contract for inflating a layout, optionally under a theme resource, and localizing the resulting
 * view tree with a MessageFormatter. applyLanguage accepts nulls, so callers can pass an inflation
 * result straight to it.
 */
package app.collections

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.seldezo.client.core.MessageFormatter

interface ViewFactory {
    fun inflate(
        context: Context,
        languageManager: MessageFormatter,
        layoutId: Int,
        themeResId: Int,
        group: ViewGroup?,
        attachToRoot: Boolean
    ): View?

    fun inflate(
        context: Context,
        languageManager: MessageFormatter,
        layoutId: Int,
        group: ViewGroup?,
        attachToRoot: Boolean
    ): View?

    fun applyLanguage(root: View?, languageManager: MessageFormatter?)
}
