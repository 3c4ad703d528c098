/*
 * Forwards each new, possibly null, text to the holder's highlightMatch together with the
 * callback.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.Observer

internal class TextChangedObserver(
    private val holder: CustomSoundInfoViewHolder,
    private val callback: CustomSoundItem?
) : Observer<String?> {
    override fun onChanged(t: String?) {
        holder.highlightMatch(t, callback)
    }
}
