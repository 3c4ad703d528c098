/*
 * Updates a TextView when an observed Boolean changes. True disables the view outright. False
 * leaves it enabled unless enabledData holds false. When textData is present, the text is rebuilt
 * by the activity's createControlText.
 */
package com.seldezo.ui.settings

import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

internal class SubtitleObserver
(
    private val activity: SettingsActivity,
    private val view: TextView,
    private val enabledData: LiveData<*>?,
    private val textData: LiveData<*>?,
    private val subtitleData: LiveData<*>?
) : Observer<Any?>
{
    override fun onChanged(obj: Any?)
    {
        val selected = obj as Boolean
        val disabled = if (selected) { true } else {
            enabledData?.value as Boolean? == false }
        view.isEnabled = !disabled

        // Without textData the view keeps its current text, and only the enabled state changes.
        if (textData != null)
        {
            @Suppress("UNCHECKED_CAST")
            val text = textData.value as CharSequence?
            val subtitle = subtitleData?.value as String?
            view.text = activity.createControlText(
                view, text, subtitle, selected)
        }
    }
}
