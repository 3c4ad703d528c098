/*
 * Copies each observed String, null included, into the activity's title.
 */
package com.seldezo.ui.settings.appearance

import androidx.lifecycle.Observer

internal class ActivityTitleObserver(private val activity: SettingsAppearanceActivity):
    Observer<Any?>
{
    override fun onChanged(obj: Any?)
    {
        val title = obj as String?
        activity.title = title
    }
}
